/*
 * Runs the data room screen: a stack of folder lists inside a view animator, a sliding drawer
 * listing files on the SD card, and a title bar whose buttons follow the session user's rights.
 * navigationPath holds one item per folder list, so path index i and animator child i describe the
 * same folder; detail views (info, share link, upload) are pushed on top without a path item.
 * Taps, long-press quick-action grids and title-bar buttons either edit selectedNodes or start
 * AsyncTasks that call WebService, reload the user's file tree and then call updateAllLoadedViews,
 * which rebuilds every loaded list and the path by folder name. userDownloadList, keyed by file
 * id, decides between preview, download and the local-delete choices. All tasks share the single
 * progressDialog field.
 */
package de.ixlano.dataspace.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import de.ixlano.dataspace.R;
import de.ixlano.dataspace.application.SspApp;
import de.ixlano.dataspace.asyncTasks.GetUserFileKeyAsyncTask;
import de.ixlano.dataspace.database.DatabaseHelper;
import de.ixlano.dataspace.gridquickaction.QuickActionGrid;
import de.ixlano.dataspace.gridquickaction.QuickActionWidget;
import de.ixlano.dataspace.gridquickaction.SspAction;
import de.ixlano.dataspace.util.DialogBuilder;
import de.ixlano.dataspace.util.InfoViewNode;
import de.ixlano.dataspace.util.LocalFile;
import de.ixlano.dataspace.util.LocalFileComparator;
import de.ixlano.dataspace.util.NodeComparator;
import de.ixlano.dataspace.util.Path;
import de.ixlano.dataspace.util.PathItem;
import de.ixlano.dataspace.util.SdCard;
import de.ixlano.dataspace.util.SelectedNodes;
import de.ixlano.dataspace.util.SelectedNodes.OPERATION;
import de.ixlano.dataspace.util.Util;
import de.ixlano.dataspace.util.Util.Errors;
import de.ixlano.dataspace.wswrapper.WebService;
import de.ixlano.dataspace.wswrapper.beans.Group;
import de.ixlano.dataspace.wswrapper.beans.Node;
import de.ixlano.dataspace.wswrapper.beans.User;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;

/**
 * Child views receive this object in their init calls and GetUserFileKeyAsyncTask receives it too,
 * so the IDataRoomView methods at the end (backToDataRoom, updateTitleForChildView, getActivity,
 * setOfflineMode) are how they call back into the screen.
 */
public class DataRoomView implements IDataRoomView
{

	/**
	 * Starts true and is cleared by updateTitleBarInfo after the first offline alert, so later
	 * offline refreshes stay silent until setNeedToShowNoNetworkDialog(true) re-arms it.
	 */
	private boolean																needToShowNoNetworkDialog	= true;
	/**
	 * Static, so the lock is shared by every DeleteAllTask of every DataRoomView instance; at most
	 * one WebService.deleteAll call runs at a time.
	 */
	private static Object														syncObj						= new Object();

	/**
	 * Attached to the entering animation in setNextAnimation and to the leaving one in
	 * setPreviewsAnimation; once a slide ends it only logs which child the animator now shows.
	 */
	Animation.AnimationListener									animationListener			= new Animation.AnimationListener()
																														{

																															@Override
																															public void onAnimationEnd(	Animation animation)
																															{
																																Util.logD( DataRoomListView.class,
																																		"onAnimationEnd viewAnimator index "
																																				+ viewAnimator.getDisplayedChild());
																															}

																															@Override
																															public void onAnimationRepeat(Animation animation)
																															{
																															}

																															@Override
																															public void onAnimationStart(Animation animation)
																															{
																															}
																														};
	private RootActivity								activity;
	/**
	 * The quick-action popup built by the last long press; both action listeners and
	 * onConfigurationChanged set it back to null, so a new long press always builds a fresh grid.
	 */
	private QuickActionGrid							mGrid;
	private LinearLayout								viewDataRoom;
	private SspViewAnimator								viewAnimator;
	private TitleBar									titleBar;
	private SlidingDrawer								sliderList;
	private LinearLayout								sliderContentLayout;
	private ImageButton									btnAddFile;
	private TextView									textViewServer;
	private TextView									textViewLocalStorage;
	private TextView									textViewLocalInfo;
	private ListView									localListView;
	/**
	 * One PathItem per folder list in viewAnimator, root first. updateTitleBarInfo takes the title
	 * from its last item, and rights checks, folder creation, renames and deletes read the group
	 * and path of the shown folder from it.
	 */
	private Path										navigationPath;
	/**
	 * Holds the selected files and folders plus the pending operation (copy, move or delete). It
	 * is filled in select mode or by the Move and Copy quick actions and consumed by PasteTask and
	 * DeleteAllTask.
	 */
	private SelectedNodes								selectedNodes;
	/**
	 * Files found on the SD card, kept sorted with LocalFileComparator; LocalFilesAdapter reads it
	 * by position and updateLocalList replaces it as a whole.
	 */
	private ArrayList<LocalFile>						localList;
	private LocalFilesAdapter							localAdapter;
	/**
	 * Maps a file id to the stored name of the session user's downloaded copy; a null lookup means
	 * "not downloaded". It is only as fresh as the last updateUserDownloadList call.
	 */
	private SparseArray<String>							userDownloadList;
	/**
	 * One progress dialog reused by every task; showing a new one replaces the reference and
	 * closeProgressDialog sets it to null.
	 */
	private Dialog										progressDialog;

	/**
	 * Dispatches the quick actions that getGridPopUp offers for server nodes, using the node
	 * stored on the grid there. INFO_PASTE is one id with two meanings: getGridPopUp lists it as
	 * Paste for folders and Info for files, so the node type chooses the action below.
	 */
	private QuickActionWidget.OnQuickActionClickListener	mActionListener				= new QuickActionWidget.OnQuickActionClickListener()
																														{
																															public void onQuickActionClicked(	QuickActionGrid widget,
																																																int position,
																																																int itemId)
																															{
																																Util.logD( this, "Position " + position);
																																Node node = widget.getNode();
																																switch (itemId)
																																{
																																	case Util.Operation.RENAME:
																																		Util.logD( this, "RENAME " + node.getName());
																																		actionRename( node,
																																				null);
																																		break;
																																	case Util.Operation.MOVE:
																																		Util.logD( this, "MOVE " + node.getName());
																																		actionMove( node);
																																		break;
																																	case Util.Operation.DELETE:
																																		Util.logD( this, "DELETE " + node.getName());
																																		actionDelete( node,
																																				null);
																																		break;
																																	case Util.Operation.INFO_PASTE:
																																		Util.logD( this, "INFO " + node.getName());
																																		if (node.isFolder())
																																		{
																																			// PasteTask reads the destination path from the
																																			// node, so the tapped folder gets one here, built
																																			// from the shown folder's path plus its name and
																																			// passed through Util.getPathNoSlash.
																																			node.setPath( Util.getPathNoSlash( navigationPath.getPath()
																																					+ "/" + node.getName()));
																																			actionPaste( node);
																																		}
																																		else
																																		{
																																			actionInfo( node);
																																		}
																																		break;
																																	case Util.Operation.COPY:
																																		Util.logD( this, "COPY " + node.getName());
																																		actionCopy( node);
																																		break;
																																	case Util.Operation.DOWNLOAD:
																																		Util.logD( this, "DOWNLOAD " + node.getName());
																																		actionDownload( node);
																																		break;
																																	case Util.Operation.SHARELINK:
																																		Util.logD( this, "SHARELINK " + node.getName());
																																		showShareLinkView( node.getFileID(),
																																				node.getName());
																																		break;
																																	case Util.Operation.RESEND_KEYS:
																																		Util.logD( this, "RESEND_KEYS " + node.getName());
																																		resendKeys( node,
																																				DataRoomView.this);
																																		break;
																																	default:
																																		Util.logD( this, "NOTHING ");
																																		break;
																																}
																																// The grid reference is dropped once any action has
																																// run, whichever branch was taken.
																																mGrid = null;
																															}
																														};

	/**
	 * Handles the grid built by localFileLongClick for files on the card. When the card is not
	 * ready nothing runs and mGrid keeps its reference.
	 */
	private QuickActionWidget.OnQuickActionClickListener	mLocalActionListener		= new QuickActionWidget.OnQuickActionClickListener()
																														{
																															public void onQuickActionClicked(	QuickActionGrid widget,
																																																int position,
																																																int itemId)
																															{
																																Util.logD( this,
																																		"Position " + position
																																				+ "widget " + widget);
																																if (activity.isSdcardReady())
																																{
																																	// The grid carries the LocalFile set by
																																	// localFileLongClick; Rename and Delete pass it as
																																	// the second argument so actionRename and
																																	// actionDelete take their card branch.
																																	LocalFile localFile = widget.getLocalFile();
																																	switch (itemId)
																																	{
																																		case Util.Operation.RENAME:
																																			Util.logD( this, "RENAME "
																																					+ localFile.getName());
																																			actionRename( null,
																																					localFile);
																																			break;
																																		case Util.Operation.DELETE:
																																			Util.logD( this, "MOVE "
																																					+ localFile.getName());
																																			actionDelete( null,
																																					localFile);
																																			break;
																																		case Util.Operation.UPLOAD:
																																			Util.logD( this, "DELETE "
																																					+ localFile.getName());
																																			actionUpload( localFile);
																																			break;
																																		default:
																																			Util.logD( this, "NOTHING ");
																																			break;
																																	}
																																	mGrid = null;
																																}
																															}
																														};

	private OnClickListener									onAddListener				= new OnClickListener()
																														{
																															@Override
																															public void onClick(View v)
																															{
																																showAddFolderDialog();
																															}
																														};

	private OnClickListener									onSliderContentClick		= new OnClickListener()
																														{
																															@Override
																															public void onClick(View v)
																															{
																																Util.logD(	DataRoomView.this,
																																		"onSliderContentClick");
																															}
																														};

	private OnClickListener									onPastListener				= new OnClickListener()
																														{
																															@Override
																															public void onClick(View v)
																															{
																																Util.logD(	DataRoomView.class,
																																		"onPastListener");
																																// The title-bar Paste button passes no destination
																																// node, so PasteTask uses the group and path of the
																																// folder currently shown.
																																new PasteTask().execute();
																															}
																														};

	private OnClickListener									onShareLinkListener			= new OnClickListener()
																														{
																															@Override
																															public void onClick(View v)
																															{
																																Util.logD(	DataRoomView.class,
																																		"onShareLinkListener");
																															}
																														};

	private OnClickListener									onSelectListener			= new OnClickListener()
																														{
																															@Override
																															public void onClick(View v)
																															{
																																Util.logD(	DataRoomView.class,
																																		"onSelectListener");
																																// Every tap on Select starts from an empty
																																// selection; the title bar is then redrawn for the
																																// mode titleBar reports and the list refreshed from
																																// that empty selection.
																																selectedNodes.clear();
																																if (titleBar.isSelectModeOn())
																																{
																																	updateTitleBarInfo();
																																}
																																else
																																{
																																	updateTitleBarInfo();
																																}
																																refreshCurrentView();
																															}
																														};

	private OnClickListener									onCopyListener				= new OnClickListener()
																														{
																															@Override
																															public void onClick(View v)
																															{
																																Util.logD(	DataRoomView.class,
																																		"onCopyListener");

																																// With nothing selected, Copy only leaves select
																																// mode; otherwise it just records COPY as the
																																// pending operation and the server call waits for
																																// PasteTask.
																																if (!selectedNodes.hasNodes())
																																{

																																	cancelSelectMode();
																																}
																																else
																																{
																																	selectedNodes.setOperation( OPERATION.COPY);
																																	updateTitleBarInfo();
																																	refreshCurrentView();
																																}
																															}
																														};

	private OnClickListener									onCutListener				= new OnClickListener()
																														{
																															@Override
																															public void onClick(View v)
																															{
																																Util.logD(	DataRoomView.class,
																																		"onCutListener");

																																// Same as Copy but records MOVE; folders can be
																																// moved this way, while updateTitleBarInfo hides
																																// Copy once a folder is selected.
																																if (!selectedNodes.hasNodes())
																																{
																																	cancelSelectMode();
																																}
																																else
																																{
																																	selectedNodes.setOperation( OPERATION.MOVE);
																																	updateTitleBarInfo();
																																	refreshCurrentView();
																																}
																															}
																														};

	private OnClickListener									onDeleteListener			= new OnClickListener()
																														{
																															@Override
																															public void onClick(View v)
																															{
																																Util.logD(	DataRoomView.class,
																																		"onDeleteListener");
																																// Deletes the whole selection through DeleteAllTask.
																																// If some selected files also have a downloaded copy
																																// the user first chooses what to delete; folders
																																// that still have children always get an extra
																																// confirmation and deleteContent 1.
																																if (selectedNodes.hasNodes())
																																{
																																	selectedNodes.setOperation( OPERATION.DELETE);
																																	updateTitleBarInfo();
																																	refreshCurrentView();

																																	// Only file nodes can have downloaded copies.
																																	// downloadedSize adds their server sizes, e.g. two
																																	// downloaded files of 2 MB and 3 MB give 5 MB for
																																	// the card space check below.
																																	SparseArray<Node> files = selectedNodes.getFileNodes();
																																	boolean hasDownloaded = false;
																																	long downloadedSize = 0;

																																	for (int i = 0; i < files.size(); i++)
																																	{
																																		boolean currentFileIsDownloaded = fileIsDownloaded( files.valueAt(i));

																																		hasDownloaded = hasDownloaded || currentFileIsDownloaded;

																																		if (currentFileIsDownloaded)
																																		{
																																			downloadedSize += files.valueAt(i).getFile_size();
																																		}
																																	}

																																	if (hasDownloaded)
																																	{
																																		// The database is opened for the getText lookups
																																		// that build the choice list and closed again right
																																		// after the dialog is shown.
																																		DatabaseHelper.openDatabase();
																																		// When the card is not ready no dialog appears and
																																		// nothing is deleted.
																																		if (activity.isSdcardReady())
																																		{
																																			ArrayList<String> list = new ArrayList<String>();

																																			// the "only remote" option is offered only when there is space to keep the local copies
																																			final boolean hasOnlyRemoteOption = SdCard.isSpaceOnSDcard( downloadedSize);
																																			if (hasOnlyRemoteOption)
																																			{
																																				list.add( DatabaseHelper.getText( "deletefiles_onlyremote"));
																																			}

																																			list.add( DatabaseHelper.getText( "deletefiles_deletelocal"));
																																			list.add( DatabaseHelper.getText( "deletefiles_remoteandlocal"));

																																			String items[] = new String[list.size()];
																																			items = list.toArray( items);

																																			AlertDialog.Builder ab = new AlertDialog.Builder(
																																					activity);
																																			ab.setTitle( DatabaseHelper.getText( "deletefiles_areyousure"));
																																			ab.setItems(
																																					items,
																																					new DialogInterface.OnClickListener()
																																					{
																																						public void onClick(
																																								DialogInterface d,
																																								int choice)
																																						{
																																							// The list holds two or three entries, so the index
																																							// is shifted to fixed meanings: 0 only remote, 1
																																							// delete local, 2 remote and local. Without card
																																							// space only two items exist, and choice 0 lands in
																																							// case 1, choice 1 in case 2.
																																							switch (hasOnlyRemoteOption ? choice : choice + 1)
																																							{
																																								// Only remote: server delete with moveOnLocal true,
																																								// which also keeps the selection after success;
																																								// deleteContent becomes 1 as soon as any selected
																																								// folder has children.
																																								case 0:
																																									Boolean foldersHaveCotent = false;

																																									for (Entry<String, Node> entry : selectedNodes.getFolderNodes().entrySet())
																																									{
																																										if (entry.getValue().getNodesList().size() > 0)
																																										{
																																											foldersHaveCotent = true;
																																											break;
																																										}
																																									}

																																									if (foldersHaveCotent)
																																									{
																																										new DeleteAllTask(	true, 1).execute();
																																									}
																																									else
																																									{
																																										new DeleteAllTask(	true, 0).execute();
																																									}
																																									break;
																																								// Delete local: removes just the downloaded copies
																																								// and clears the selection; the server is not
																																								// called.
																																								case 1:
																																									deleteEncryptedUsersFile( selectedNodes.getFileNodes());
																																									selectedNodes.clear();
																																									break;
																																								// Remote and local: for folders with content the
																																								// local copies are removed only after the extra
																																								// confirmation, otherwise at once, and the server
																																								// delete follows in both cases.
																																								case 2:
																																									foldersHaveCotent = false;

																																									for (Entry<String, Node> entry : selectedNodes.getFolderNodes().entrySet())
																																									{
																																										if (entry.getValue().getNodesList().size() > 0)
																																										{
																																											foldersHaveCotent = true;
																																											break;
																																										}
																																									}

																																									if (foldersHaveCotent)
																																									{
																																										AlertDialog.Builder builder = DialogBuilder.getAlertBuilder(
																																												activity,
																																												DatabaseHelper.getText( "general_delete_folder_with_content_message"),
																																												null,
																																												true);

																																										builder.setPositiveButton(
																																												DatabaseHelper.getText( "general_ok"),
																																												new DialogInterface.OnClickListener()
																																												{
																																													@Override
																																													public void onClick(
																																															DialogInterface dialog,
																																															int which)
																																													{
																																														deleteEncryptedUsersFile( selectedNodes.getFileNodes());
																																														new DeleteAllTask(
																																																true,
																																																1).execute();
																																													}
																																												});
																																										builder.create().show();
																																									}
																																									else
																																									{
																																										deleteEncryptedUsersFile( selectedNodes.getFileNodes());
																																										new DeleteAllTask(	true, 0).execute();
																																									}
																																									break;
																																								default:
																																									break;
																																							}
																																						}
																																					});
																																			ab.show();

																																		}
																																		DatabaseHelper.closeDb();
																																	}
																																	else
																																	{
																																		// No downloaded copies involved. Non-empty folders
																																		// need the extra confirmation; otherwise the
																																		// no-argument DeleteAllTask runs with deleteContent
																																		// 0, so a not-empty reply from the server opens
																																		// displayDeleteAllDialog.
																																		Boolean foldersHaveCotent = false;

																																		for (Entry<String, Node> entry : selectedNodes.getFolderNodes().entrySet())
																																		{
																																			if (entry.getValue().getNodesList().size() > 0)
																																			{
																																				foldersHaveCotent = true;
																																				break;
																																			}
																																		}

																																		if (foldersHaveCotent)
																																		{
																																			AlertDialog.Builder builder = DialogBuilder.getAlertBuilder(
																																					activity,
																																					DatabaseHelper.getText( "general_delete_folder_with_content_message"),
																																					null,
																																					true);

																																			builder.setPositiveButton(
																																					DatabaseHelper.getText( "general_ok"),
																																					new DialogInterface.OnClickListener()
																																					{
																																						@Override
																																						public void onClick(
																																								DialogInterface dialog,
																																								int which)
																																						{
																																							deleteEncryptedUsersFile( selectedNodes.getFileNodes());
																																							new DeleteAllTask(
																																									true,
																																									1).execute();
																																						}
																																					});
																																			builder.create().show();
																																		}
																																		else
																																		{
																																			new DeleteAllTask().execute();
																																		}
																																	}

																																}
																																else
																																{
																																	// Delete with an empty selection simply ends select
																																	// mode.
																																	cancelSelectMode();
																																}
																															}
																														};

	private OnClickListener									onMenuListener				= new OnClickListener()
																														{

																															@Override
																															public void onClick(View v)
																															{
																																Util.logD(	DataRoomView.class,
																																		"onMenuListener");
																																activity.showMenuPopup( v);
																															}
																														};

	private OnItemClickListener							localListClickListener		= new OnItemClickListener()
																														{
																															@Override
																															public void onItemClick(AdapterView<?> arg0,
																																									View arg1,
																																									int position,
																																									long arg3)
																															{

																																// Opens the tapped card file. The click listener is
																																// removed while it opens and restored 400 ms later,
																																// so a fast second tap cannot open the file twice.
																																if (localList.get( position) != null)
																																{
																																	final LocalFile lFile = localList.get( position);
																																	localListView.setOnItemClickListener( null);

																																	Util.openFile(	new File(lFile.getLocalPath()),
																																			lFile.getName(),
																																			activity);

																																	localListView.postDelayed(
																																			new Runnable()
																																			{

																																				@Override
																																				public void run()
																																				{
																																					localListView.setOnItemClickListener( localListClickListener);

																																				}
																																			},
																																			400);
																																}
																															}
																														};

	private OnItemLongClickListener							localListLongClickListener	= new OnItemLongClickListener()
																														{
																															public boolean onItemLongClick(	AdapterView<?> arg0,
																																															View view,
																																															int position,
																																															long arg3)
																															{
																																// Returning true consumes the long press, so no item
																																// click follows it.
																																localFileLongClick( view,
																																		localList.get( position));
																																return true;
																															}
																														};

	/**
	 * Builds the screen once. The root path item is added before showNode so path index 0 matches
	 * the first list child, and userDownloadList is loaded before anything can ask
	 * fileIsDownloaded. The title-bar listeners are wired only after all views are found.
	 */
	public DataRoomView(RootActivity activity)
	{
		Util.logD( DataRoomView.class, "construct DataRoomView");
		this.activity = activity;
		viewDataRoom = (LinearLayout) LayoutInflater.from( activity).inflate( R.layout.data_room_view, null);
		viewAnimator = (SspViewAnimator) viewDataRoom.findViewById( R.id.viewAnimator1);
		localListView = (ListView) viewDataRoom.findViewById( R.id.data_room_view_local_list);
		textViewServer = (TextView) viewDataRoom.findViewById( R.id.data_room_serverText);
		textViewLocalStorage = (TextView) viewDataRoom.findViewById( R.id.data_room_view_textView_localStorage);
		textViewLocalInfo = (TextView) viewDataRoom.findViewById( R.id.data_room_view_textView_localInfo);
		titleBar = (TitleBar) viewDataRoom.findViewById( R.id.include1);
		// The title bar is initialised before any button or title is set on it by prepareTitleBar.
		titleBar.init( false);
		sliderList = (SlidingDrawer) viewDataRoom.findViewById( R.id.slidingDrawer1);
		sliderContentLayout = (LinearLayout) viewDataRoom.findViewById( R.id.content);
		sliderContentLayout.setOnClickListener( onSliderContentClick);
		btnAddFile = (ImageButton) sliderContentLayout.findViewById( R.id.data_room_local_list_ibtn_add);
		btnAddFile.setOnClickListener( activity.onBtnFilePickClickListener);
		navigationPath = new Path();
		selectedNodes = new SelectedNodes();
		// The root list shows the session user's top-level nodes as returned by getFiles.
		ArrayList<Node> topList = SspApp.i().getSessionUser().getFiles();

		navigationPath.addItem( new PathItem( Node.dataRoomNode()));

		showNode( topList);
		localList = SdCard.getLocalFiles();
		Collections.sort( localList, new LocalFileComparator());
		updateUserDownloadList();
		localAdapter = new LocalFilesAdapter( activity);
		localListView.setAdapter( localAdapter);
		localListView.setOnItemClickListener( localListClickListener);
		localListView.setOnItemLongClickListener( localListLongClickListener);
		prepareTitleBar();
		loadLabelsLanguage();

		Util.logI( DataRoomView.class, "navigationPath.getPath(): " + navigationPath.getPath());
		Util.logI( DataRoomView.class, "navigationPath.getGroupPkForPath(): " + navigationPath.getGroupPkForPath());

	}

	/**
	 * Appends a new folder list and slides it in. showNext reaches the new child because the
	 * displayed child is always the last one: every back method removes all views after the one it
	 * returns to.
	 */
	private void showNode(ArrayList<Node> list)
	{
		DataRoomListView dataRoomList = (DataRoomListView) LayoutInflater.from( SspApp.i().getApplicationContext()).inflate(	R.layout.data_room_list,
																																													null);
		dataRoomList.init( list, this);
		viewAnimator.addViewChild( dataRoomList);
		setNextAnimation();
		viewAnimator.showNext();
	}

	/**
	 * Replaces the content of the displayed list only; lists lower in the stack keep their old
	 * nodes.
	 */
	private void updateRoomList(ArrayList<Node> list)
	{
		((DataRoomListView) viewAnimator.getCurrentView()).update( list);
	}

	/**
	 * Refreshes the displayed child 10 ms later on the UI thread, after the current event has
	 * finished. Lists and detail views alike are cast to IChildContent here, so every view added
	 * to the animator must implement it.
	 */
	public void refreshCurrentView()
	{
		viewDataRoom.postDelayed( new Runnable()
		{
			public void run()
			{
				((IChildContent) viewAnimator.getCurrentView()).refreshContent();
			}
		}, 10);
	}

	/**
	 * Re-syncs every loaded list with the freshly fetched file tree and rebuilds navigationPath
	 * from it. Child 0 gets the top nodes; each deeper list looks up the name at the same old path
	 * index, ignoring case, among the previous level's nodes. Example: lists for root, "Team" and
	 * "Reports"; if "Reports" was renamed the lookup fails, children 2 onward are removed and the
	 * "Team" list is shown.
	 */
	public void updateAllLoadedViews()
	{
		Path newPath = new Path();
		// Animations are cleared so the jump to the last remaining child happens without a slide.
		viewAnimator.setInAnimation( null);
		viewAnimator.setOutAnimation( null);

		ArrayList<Node> nodes = SspApp.i().getSessionUser().getFiles();

		for (int i = 0; i < viewAnimator.getChildCount(); i++)
		{
			if (i == 0)
			{
				((DataRoomListView) viewAnimator.getChildAt( i)).update( nodes);
				newPath.addItem( new PathItem( Node.dataRoomNode()));
			}
			else
			{
				View cildView = viewAnimator.getChildAt( i);
				if (cildView instanceof DataRoomListView)
				{
					DataRoomListView listView = (DataRoomListView) viewAnimator.getChildAt( i);

					boolean nodeFound = false;
					// The folder name at this index in the old path drives the lookup; a null name
					// also counts as not found.
					String nodeName = navigationPath.getNameForIndex( i);
					if (nodeName != null)
					{
						for (Node node : nodes)
						{

							if (nodeName.equalsIgnoreCase( node.getName()))
							{
								// The found folder's children become the candidates for the next
								// level down.
								nodes = node.getNodesList();
								listView.update( nodes);
								newPath.addItem( node);
								nodeFound = true;
								break;
							}
						}
					}

					if (!nodeFound)
					{
						// Removes this list and everything above it, detail views included,
						// because their folder no longer exists under that name.
						viewAnimator.removeViews( i, viewAnimator.getChildCount() - i);
						break;
					}
				}
				else if (cildView instanceof IChildContent)
				{
					// Detail views stay on the stack and refresh themselves, but add nothing to
					// the path.
					IChildContent cildContent = (IChildContent) cildView;
					cildContent.refreshContent();
				}
				else
				{
					Util.logD( this, "---- unknown child found ----");
				}
			}
		}

		// The old path is replaced only now, after the loop has read every name it needed from it.
		navigationPath = newPath;

		// The last remaining child is shown, whatever was displayed before.
		viewAnimator.setDisplayedChild( viewAnimator.getChildCount() - 1);
		updateTitleBarInfo();

	}

	public LinearLayout getViewDataRoom()
	{
		return viewDataRoom;
	}

	public TitleBar getTitleBar()
	{
		return titleBar;
	}

	public SelectedNodes getSelectedNodes()
	{
		return selectedNodes;
	}

	public void jumpToPreviousFolder()
	{
		// Goes up one folder by dropping both the last path item and the top child. showPrevious
		// runs before removeViewAt so the view being removed is no longer the displayed one.
		if (viewAnimator.getDisplayedChild() != 0)
		{
			navigationPath.moveToPrevious();
			setPreviewsAnimation();
			viewAnimator.showPrevious();
			viewAnimator.removeViewAt( viewAnimator.getChildCount() - 1);
			updateTitleBarInfo();
		}
	}

	public void closeChildView()
	{
		// Pops a detail view. Unlike jumpToPreviousFolder it leaves navigationPath alone because
		// detail views have no path item, and it brings back the server label and drawer that the
		// show...View methods hid.
		if (viewAnimator.getDisplayedChild() != 0)
		{
			setPreviewsAnimation();
			viewAnimator.showPrevious();
			viewAnimator.removeViewAt( viewAnimator.getChildCount() - 1);
			updateTitleBarInfo();

			showLocalStorageBar();
		}
	}

	public void jumpToHomeFolder()
	{
		// Keeps only child 0 and the first path item; nothing happens when the root is already
		// shown.
		if (viewAnimator.getDisplayedChild() != 0)
		{
			navigationPath.moveToFirstElement();
			setPreviewsAnimation();
			viewAnimator.setDisplayedChild( 0);
			viewAnimator.removeViews( 1, viewAnimator.getChildCount() - 1);
			updateTitleBarInfo();
		}
	}

	private void setNextAnimation()
	{
		// Forward navigation slides the new view in from the right and the old one out to the
		// left; the listener sits on the entering animation.
		Animation animationInRight = AnimationUtils.loadAnimation(	SspApp.i().getApplicationContext(),
																R.xml.slide_in_right);
		Animation animationOutLeft = AnimationUtils.loadAnimation(	SspApp.i().getApplicationContext(),
																R.xml.slide_out_left);
		animationInRight.setAnimationListener( animationListener);
		viewAnimator.setInAnimation( animationInRight);
		viewAnimator.setOutAnimation( animationOutLeft);
	}

	private void setPreviewsAnimation()
	{
		// Backward navigation uses the platform slide animations in the opposite direction; here
		// the listener sits on the leaving animation.
		Animation animationOutRight = AnimationUtils.loadAnimation(	SspApp.i().getApplicationContext(),
																android.R.anim.slide_out_right);
		Animation animationInLeft = AnimationUtils.loadAnimation(	SspApp.i().getApplicationContext(),
																android.R.anim.slide_in_left);
		animationOutRight.setAnimationListener( animationListener);
		viewAnimator.setInAnimation( animationInLeft);
		viewAnimator.setOutAnimation( animationOutRight);
	}

	private void prepareTitleBar()
	{
		// The title button is routed to the activity's own listener; every other button goes to a
		// listener of this class.
		titleBar.setOnBtnAddClickListener( onAddListener);
		titleBar.setOnBtnPasteClickListener( onPastListener);
		titleBar.setOnBtnShareLinkClickListener( onShareLinkListener);
		titleBar.setOnBtnTitleClickListener( activity.onBtnTitleClickListener);
		titleBar.setOnBtnSelectClickListener( onSelectListener);
		titleBar.setOnBtnCopyClickListener( onCopyListener);
		titleBar.setOnBtnCutClickListener( onCutListener);
		titleBar.setOnBtnDeleteClickListener( onDeleteListener);
		titleBar.setOnBtnMenuClickListener( onMenuListener);

		// Starts with everything disabled and the groups title, the state the root level shows.
		titleBar.disableAllButtonsAndTitle();
		titleBar.setTitleName( DatabaseHelper.getText( "tabbar_groups"));
	}

	private void updateTitleBarInfo()
	{

		// Rebuilds the title bar from scratch: title from the last path item, all buttons
		// disabled, then re-enabled by mode and rights. At the root nothing is re-enabled. Rights
		// are checked for the group of the current path, with "u" read as edit and "d" as delete,
		// and admin overriding both.
		User user = SspApp.i().getSessionUser();
		Util.logD( DataRoomListView.class, "isAdmin: " + user.isAdmin());
		Util.logD( DataRoomListView.class, "getRights: " + user.getRights());

		titleBar.setTitleName( navigationPath.getLastElement().getName());
		titleBar.disableAllButtonsAndTitle();

		if (activity.isOfflineMode())
		{
			// Offline mode leaves select mode and drops the selection, since none of the selection
			// actions can run without the server.
			if (isSelectModeOn())
			{
				titleBar.setSelectModeOn( false);
				selectedNodes.clear();
			}

			if (needToShowNoNetworkDialog)
			{
				DialogBuilder.showErrorAlert(	activity,
											"error",
											Errors.ERROR_OFFLINE_MODE,
											null);
				needToShowNoNetworkDialog = false;
			}

			titleBar.setOfflineMode( true);
		}
		else
		{

			boolean isAdmin = user.isAdmin();
			boolean canEdit = user.hasRightFor(	"u",
											navigationPath.getGroupPkForPath());
			boolean canDelete = user.hasRightFor(	"d",
												navigationPath.getGroupPkForPath());

			Group currentGroup = SspApp.i().getSessionUser().getGroupWithPk(	navigationPath.getGroupPkForPath());

			if (!isAtFirstFolder())
			{

				if (isSelectModeOn())
				{

					titleBar.setSelectModeOn( true);
					Util.logE( DataRoomView.class, "isSelectModeOn");

					// Copy and Cut are hidden in encrypted groups (encrypted value 1) and for
					// users with neither admin nor edit rights; Copy is hidden as well once a
					// folder is selected, so folders can only be cut.
					if ((currentGroup.getEncrypted().intValue() == 1)
							|| (false == (isAdmin || canEdit)))
					{
						titleBar.setBtnCopyVisibility( View.GONE);
						titleBar.setBtnCutVisibility( View.GONE);
					}
					else
					{
						titleBar.setBtnCopyVisibility( View.VISIBLE);
						titleBar.setBtnCutVisibility( View.VISIBLE);

						if (selectedNodes.hasFolders())
						{
							titleBar.setBtnCopyVisibility( View.GONE);
						}

					}

					// Delete follows admin or the "d" right, independent of encryption.
					if (!(isAdmin || canDelete))
					{
						titleBar.setBtnDeleteVisibility( View.GONE);
					}
					else
					{
						titleBar.setBtnDeleteVisibility( View.VISIBLE);
					}

				}
				else
				{
					Util.logE( DataRoomView.class, " The SelectMode Is Not On");
					if (false == (isAdmin || canEdit))
					{
						titleBar.setBtnAddVisibility( View.GONE);
					}
					else
					{
						titleBar.setBtnAddVisibility( View.VISIBLE);
					}

					// Select is offered when the user has at least one of admin, edit or delete.
					if ((isAdmin == false) && (canEdit == false)
							&& (canDelete == false))
					{
						titleBar.setBtnSelectVisibility( View.GONE);
					}
					else
					{
						titleBar.setBtnSelectVisibility( View.VISIBLE);
					}

					// Paste shows only while an operation is pending, and is hidden again below in
					// encrypted groups or when the group cannot be found.
					if (selectedNodes.isNodeOperation())
					{
						titleBar.setBtnPasteVisibility( View.VISIBLE);
					}
					else
					{
						titleBar.setBtnPasteVisibility( View.GONE);
					}

					if (currentGroup == null || currentGroup.getEncrypted().intValue() == 1)
					{
						titleBar.setBtnPasteVisibility( View.GONE);
					}

				}
			}

		}
		// Runs on every path, root and offline included, with the device state read fresh from the
		// activity.
		updateButtonsState( activity.isTablet(),
							activity.isLandscapeMode(),
							SspApp.isMinSdk40());
	}

	/**
	 * The method update the current state of the title bar.
	 * 
	 * @param isTablet
	 *            - tells us if the current device is tablet or not
	 * @param isLandscapeMode
	 *            - tells us if the device orientation is Landscape mode
	 * @param isMinSdk40
	 *            - tells us if the min. SDK is 4.0
	 */
	@Override
	public void updateTitleBarState(boolean isTablet,
			boolean isLandscapeMode,
			boolean isMinSdk40)
	{

		// The three flags are not read here; updateTitleBarInfo asks the activity for the same
		// values itself.
		updateTitleBarInfo();

	}

	/**
	 * The method update the buttons on the TitleBar depending is the current
	 * device is tablet or phone.
	 * 
	 * @param isTablet
	 *            - tells us if the current device is tablet or not
	 * @param isLandscapeMode
	 *            - tells us if the device orientation is Landscape mode
	 * @param isMinSdk40
	 *            - tells us if the min. SDK is 4.0
	 */
	private void updateButtonsState(boolean isTablet,
			boolean isLandscapeMode,
			boolean isMinSdk40)
	{
		// Tablets show the menu button and enable the title button only in portrait; in landscape
		// this method changes nothing. Phones always get the menu button.
		if (isTablet)
		{
			if (!isLandscapeMode)
			{
				titleBar.setBtnMenuVisibility( View.VISIBLE);

				titleBar.setBtnTitleEnabled( true, true);
			}
		}
		else
		{
			if (isMinSdk40)
			{
				titleBar.setBtnMenuVisibility( View.VISIBLE);
			}
			else
			{
				titleBar.setBtnMenuVisibility( View.VISIBLE);
			}
		}

	}

	public boolean onBackPressed()
	{
		// Back closes one thing per press in this order: the open drawer, select mode, a detail
		// view, one folder level. It returns false only at the root with nothing open, so the
		// caller can handle the key itself.
		boolean result = true;

		if (sliderList.isOpened())
		{
			sliderList.animateClose();
		}
		else if (isSelectModeOn())
		{
			cancelSelectMode();
		}
		else if (isChildDisplayed())
		{
			closeChildView();
		}
		else if (!isAtFirstFolder())
		{
			jumpToPreviousFolder();
		}
		else
		{
			result = false;
		}

		return result;
	}

	private boolean isChildDisplayed()
	{
		// Any view that is not a folder list counts as a detail view.
		return !(viewAnimator.getCurrentView() instanceof DataRoomListView);
	}

	private void cancelSelectMode()
	{
		// Select mode is turned off before updateTitleBarInfo so the bar is drawn for normal mode.
		titleBar.setSelectModeOn( false);
		selectedNodes.clear();
		updateTitleBarInfo();
		refreshCurrentView();
	}

	public boolean isAtFirstFolder()
	{
		// The root list is always child 0, because no method removes it.
		return viewAnimator.getDisplayedChild() == 0;
	}

	public void onLanguageChanged()
	{
		// Labels and title change at once; the displayed child is told 10 ms later, as in
		// refreshCurrentView. Only the root title comes from the text table, deeper titles are
		// folder names.
		loadLabelsLanguage();
		loadTitleBarLanguage();
		viewDataRoom.postDelayed( new Runnable()
		{
			public void run()
			{
				((IChildContent) viewAnimator.getCurrentView()).languageChanged();
			}
		}, 10);
	}

	private void loadLabelsLanguage()
	{
		textViewServer.setText( DatabaseHelper.getText( "rootview_server"));
		textViewLocalStorage.setText( DatabaseHelper.getText( "rootview_local"));
		textViewLocalInfo.setText( DatabaseHelper.getText( "rootview_detail_local"));

	}

	private void loadTitleBarLanguage()
	{
		if (isAtFirstFolder())
		{

			titleBar.setTitleName( DatabaseHelper.getText( "tabbar_groups"));
		}
	}

	public void itemClicked(Node node)
	{

		// A node with a child list is treated as a container (folder or group); other nodes are
		// checked as files below.
		if (node.getNodesList() != null)
		{
			if (isSelectModeOn())
			{

				// Groups cannot be selected. removeNode returns false when the folder was not
				// selected, so a tap toggles: the first adds it with the current path, the second
				// removes it.
				if (node.isFolder() && (!node.isGroup()))
				{
					if (selectedNodes.removeNode( node.getName()) == false)
					{
						selectedNodes.addSelected( node, navigationPath.getPath());
					}
				}
				User user = SspApp.i().getSessionUser();

				boolean isAdmin = user.isAdmin();
				boolean canEdit = user.hasRightFor(	"u",
												navigationPath.getGroupPkForPath());

				// Once any folder is in the selection Copy is hidden; otherwise tapping a folder
				// shows it again for admins or editors.
				if (selectedNodes.hasFolders())
				{
					titleBar.setBtnCopyVisibility( View.GONE);
				}
				else if (node.isFolder() && (isAdmin || canEdit))
				{
					titleBar.setBtnCopyVisibility( View.VISIBLE);
				}

				refreshCurrentView();
			}
			else
			{
				openNode( node);
			}
		}
		else if (node.isFile())
		{
			if (isSelectModeOn())
			{
				// Files are toggled by file id, while folders above are toggled by name.
				if (selectedNodes.removeNode( node.getFileID()) == false)
				{
					selectedNodes.addSelected( node, navigationPath.getPath());
				}
				refreshCurrentView();
			}
			else if (activity.isSdcardReady())
			{
				// Downloaded copies live in the user's download folder under their file id, e.g.
				// file id 42 gives "<downloads>/42".
				if (fileIsDownloaded( node))
				{

					previewFile( 	SdCard.getDirDownloadsForUserId(SspApp.i().getSessionUser().getUserNr())
										+ "/" + String.valueOf(node.getFileID()),
								node);

				}
				else
				{
					// No copy yet: only online. In an unencrypted group (value 0) the file key is
					// fetched directly; otherwise the user must unlock the key pair first. Offline
					// with no copy, the tap does nothing.
					if (false == activity.isOfflineMode())
					{
						if (SspApp.i().getSessionUser().getGroups().get(	node.getGroupPk()).getEncrypted().intValue() == 0)
							new GetUserFileKeyAsyncTask(node,
												this,
												activity,
												true,
												false).execute();
						else
							activity.showKeyPairDecryptionDialog(	DataRoomView.this,
														node,
														false);
					}
				}
			}
		}
	}

	private void openNode(Node node)
	{
		// The children are sorted in place, so the node's own list keeps the new order. The path
		// item is pushed before updateTitleBarInfo because the title comes from the last path
		// item.
		Collections.sort( node.getNodesList(), new NodeComparator());

		navigationPath.addItem( node);
		showNode( node.getNodesList());
		updateTitleBarInfo();
	}

	/**
	 * Shows a downloaded file: in the info pane on a tablet when the info view supports its type,
	 * else in an external viewer.
	 */
	public void previewFile(String localPath, Node node)
	{
		// The local path is stored on the node first, so the info view built from it and any later
		// reader see the downloaded copy.
		node.setLocalPath( localPath);

		if (activity.isTablet() && InfoViewNode.isSupportedByInfoView( node))
		{
			InfoViewNode infoViewNode = new InfoViewNode();
			infoViewNode.addViewData( node);
			infoViewNode.setTitle( node.getName());
			// Falls through to the external viewer when the info view declines the node.
			if (activity.showInInfoView( null, infoViewNode))
			{
				return;
			}
		}
		activity.openFileWithExternalViewer( new File( localPath), node.getName());
	}

	public boolean fileIsDownloaded(Node node)
	{
		// A SparseArray lookup; the answer reflects the last updateUserDownloadList call, not the
		// card itself.
		boolean fileFound = false;

		if (userDownloadList.get(node.getFileID()) != null)
		{
			fileFound = true;
		}

		return fileFound;
	}

	public void itemLongClick(View view, Node node)
	{

		Util.logI( DataRoomView.class, "ItemLongClick " + node.getName());
		Util.logI( DataRoomView.class, "ItemLongClick grou PK: " + node.getGroupPk());
		Util.logI( DataRoomView.class, "navigationPath.getPath(): " + navigationPath.getPath());
		Util.logI( DataRoomView.class, "navigationPath.getGroupPkForPath(): " + navigationPath.getGroupPkForPath());

		// The quick-action grid opens only outside select mode, online, and never for groups. It
		// is shown only when the rights leave at least one action, anchored at the row's type
		// icon; anything thrown while building or showing it is printed and ignored.
		if (!isSelectModeOn())
		{
			if (node.isFolder() == false)
			{

				Util.logI( DataRoomView.class, "node.getFileID(): " + node.getFileID());
			}

			if (!node.isGroup())
			{
				try
				{
					if (false == activity.isOfflineMode())
					{
						mGrid = getGridPopUp( node,
											view,
											node.getGroupPk());
						if ((mGrid.getQuickActions() != null)
								&& (mGrid.getQuickActions().size() > 0))
						{
							mGrid.show(view.findViewById( R.id.data_room_list_item_iconType));
						}
					}
				}
				catch (Throwable e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	private QuickActionGrid getGridPopUp(	Node node,
			View view,
			int nodeGroupPk)
	{
		// Builds the action set for one node from the rights on nodeGroupPk and the encryption of
		// the node's group. Example: a file not downloaded, in an unencrypted group, with all
		// rights gives Rename, Move, Delete, Info, Copy, Download and Share Link in three columns.
		DatabaseHelper.openDatabase();
		QuickActionGrid grid = new QuickActionGrid( activity, view);
		grid.setColumnsNumber( 3);
		User user = SspApp.i().getSessionUser();
		String rights = SspApp.i().getSessionUser().getRights();
		Util.logE( "RIGHTS", "rights: " + rights);
		Util.logE( "RIGHTS", "nodeGroupPk: " + nodeGroupPk);

		boolean canEdit = user.hasRightFor( "u",
											nodeGroupPk);
		boolean canShare = user.hasGlobalRightsFor( "s",
													nodeGroupPk);
		Group currentGroup = SspApp.i().getSessionUser().getGroupWithPk( node.getGroupPk());

		// Share link is never offered in encrypted groups, whatever the "s" right says.
		if (currentGroup.getEncrypted().intValue() == 1)
			canShare = false;

		// Rename follows the "e" right alone.
		if (user.hasRightFor( "e",
								nodeGroupPk))
		{
			grid.addQuickAction( new SspAction(	activity,
												R.drawable.ic_rename,
												DatabaseHelper.getText( "fileserveraltertsheet_rename"),
												Util.Operation.RENAME));
		}

		// Move needs edit rights and an unencrypted group, for files and folders alike.
		if ((canEdit) && SspApp	.i()
							.getSessionUser()
							.getGroupWithPk( node.getGroupPk())
							.getEncrypted()
							.intValue() != 1)
		{

			grid.addQuickAction( new SspAction(	activity,
												R.drawable.ic_cut,
												DatabaseHelper.getText( "fileserveraltertsheet_move"),
												Util.Operation.MOVE));

		}

		if (node.isFolder())
		{
			if (user.hasRightFor( "d",
									nodeGroupPk))
			{
				grid.addQuickAction( new SspAction(	activity,
													R.drawable.ic_delete,
													DatabaseHelper.getText( "fileserveraltertsheet_delete"),
													Util.Operation.DELETE));
			}

			// Paste onto a folder appears only while an operation is pending and, like Move, needs
			// edit rights in an unencrypted group; the grid then switches to two columns.
			if (selectedNodes != null && selectedNodes.isNodeOperation())
			{
				if (canEdit && SspApp	.i()
										.getSessionUser()
										.getGroupWithPk( node.getGroupPk())
										.getEncrypted()
										.intValue() != 1)
				{
					grid.addQuickAction( new SspAction(	activity,
														R.drawable.ic_paste,
														DatabaseHelper.getText( "folderserveraltertsheet_paste"),
														Util.Operation.INFO_PASTE));
					grid.setColumnsNumber( 2);
				}
			}

		}
		else
		{

			// Files: Delete with the "d" right. Without it Delete is still listed when a
			// downloaded copy exists, and actionDelete then removes only that copy.
			if (user.hasRightFor( "d",
									nodeGroupPk))
			{
				grid.addQuickAction( new SspAction(	activity,
													R.drawable.ic_delete,
													DatabaseHelper.getText( "fileserveraltertsheet_delete"),
													Util.Operation.DELETE));
			}
			else if (userDownloadList	.get(node.getFileID()) != null)
			{
				grid.addQuickAction( new SspAction(	activity,
													R.drawable.ic_delete,
													DatabaseHelper.getText( "fileserveraltertsheet_delete"),
													Util.Operation.DELETE));
			}

			// Info is offered for every file.
			grid.addQuickAction( new SspAction(	activity,
												R.drawable.ic_info,
												DatabaseHelper.getText( "fileserveraltertsheet_info"),
												Util.Operation.INFO_PASTE));

			if ((canEdit)	&& SspApp	.i()
										.getSessionUser()
										.getGroupWithPk( node.getGroupPk())
										.getEncrypted()
										.intValue() != 1)
			{

				grid.addQuickAction( new SspAction(	activity,
													R.drawable.ic_copy,
													DatabaseHelper.getText( "fileserveralertsheet_copy"),
													Util.Operation.COPY));
			}

			Util.logI( DataRoomView.class, "node.getFileID(): " + node.getFileID());

			Util.logI( DataRoomView.class, "is in downloads: " + (userDownloadList.get(node.getFileID()) != null));

			// Download is offered only while no copy is on the card.
			if (userDownloadList.get(node.getFileID()) == null)
			{
				grid.addQuickAction( new SspAction(	activity,
													R.drawable.ic_download,
													DatabaseHelper.getText( "fileserveraltertsheet_download"),
													Util.Operation.DOWNLOAD));
			}

			if (canShare)
			{
				grid.addQuickAction( new SspAction(	activity,
													R.drawable.ic_share,
													DatabaseHelper.getText( "fileserveraltertsheet_sharelink"),
													Util.Operation.SHARELINK));
			}

		}
		// Closed only after every getText lookup for the labels is done.
		DatabaseHelper.closeDb();
		grid.setNode( node);
		grid.setOnQuickActionClickListener( mActionListener);

		return grid;
	}

	private void resendKeys(Node node,
			IDataRoomView listenerDataRoomView)
	{
		// Opens the same key-pair dialog as an encrypted download, with the last argument true
		// where downloads pass false.
		activity.showKeyPairDecryptionDialog(	DataRoomView.this,
												node,
												true);
	}

	@Override
	public RootActivity getActivity()
	{
		return activity;
	}

	public boolean isSelectModeOn()
	{
		return titleBar.isSelectModeOn();
	}

	public boolean isFileSelected(int fileId)
	{
		return selectedNodes.hasFileId( fileId);
	}

	public boolean isFolderSelected(String folderName)
	{
		return selectedNodes.hasFolder( folderName);
	}

	public boolean isMoveOperation()
	{
		// False when there is no selection object, otherwise whatever the selection says about its
		// operation.
		return (selectedNodes != null) && selectedNodes.isToMove();
	}

	public void updateFileTreeChanged()
	{
		// Returns to the root first, which removes every deeper list, then reloads the root list
		// from the session user's files.
		jumpToHomeFolder();
		ArrayList<Node> topList = SspApp.i().getSessionUser().getFiles();
		updateRoomList( topList);
	}

	private class OnDeleteAllClickListener implements DialogInterface.OnClickListener
	{

		OnDeleteAllClickListener()
		{

		}

		@Override
		public void onClick(DialogInterface dialog,
							int which)
		{
			Util.logD( this, "which " + which);
		}

	}

	public void showDownloadProgressDialog(OnCancelListener cancelListener)
	{
		// Opens the shared progress dialog with the text formatted for 0 bytes;
		// updateDownloadProgress rewrites that text. It can be cancelled only when a cancel
		// listener is given.
		progressDialog = DialogBuilder.createProgressDialog(	cancelListener,
															activity,
															Util.formatFileSize(0, null));

		progressDialog.setCancelable( cancelListener != null);
		progressDialog.show();
	}

	protected void showAddFolderDialog()
	{
		// Asks for a folder name. An empty name shows an error whose callback reopens this dialog
		// 50 ms later so the user can retry; otherwise invalid characters are stripped and
		// CreateFolderTask creates the folder in the shown folder.
		AlertDialog.Builder builder = DialogBuilder.getAlertBuilder(	activity,
																DatabaseHelper.getText( "addfolder_entername"),
																null);
		final EditText edBox = DialogBuilder.getEditText(	activity,
														null);

		builder.setView( edBox);

		builder.setPositiveButton(	DatabaseHelper.getText( "general_ok"),
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										String name = edBox.getText().toString();

										if (TextUtils.isEmpty( name))
										{

											DialogBuilder.showErrorAlert(	activity,
																		"rootview_nonameentered",
																		-1,
																		"rootview_enteraname",
																		new Runnable()
																		{
																			@Override
																			public void run()
																			{
																				viewDataRoom.postDelayed(
																						new Runnable()
																						{
																							@Override
																							public void run()
																							{
																								showAddFolderDialog();

																							}
																						},
																						50);
																			}
																		});
										}
										else
										{

											name = activity.removeInvalidCharacters( name);
											new CreateFolderTask(name).execute();
										}

									}
								});

		builder.setNegativeButton(	DatabaseHelper.getText( "general_cancel"),
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.dismiss();
									}
								});

		builder.create().show();

	}

	/**
	 * Creates a folder on the server and then reloads the user's file tree. Exceptions are turned
	 * into error codes; -1 means no code could be mapped and findCommonError supplies one.
	 */
	private class CreateFolderTask extends AsyncTask<Void, Void, Integer>
	{

		private String name;

		private CreateFolderTask(String folderName)
		{
			name = folderName;
		}

		@Override
		protected void onPreExecute()
		{
			showProgressDialog( null);
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params)
		{
			int result;
			try
			{
				String token = ((SspApp) activity.getApplication()).getSessionUser().getToken();

				// Path and group come from the folder shown when the task runs.
				String newPath = navigationPath.getPathForNode( name);
				int groupPk = navigationPath.getGroupPkForPath();
				result = WebService.createFolder( 	token,
												groupPk,
												newPath);

				if (result == Errors.OK)
				{
					User user = SspApp.i().getSessionUser();

					// The whole file tree is reloaded into the session user; if that reload fails,
					// its error replaces the success code.
					if (!WebService.getFileTree( 	token,
												user))
					{
						result = user.getError();
					}
				}
			}
			catch (Throwable e)
			{
				Util.logE( this, Util.getStackTrace( e));
				result = Util.getErrorCodeFromException( e);
				if (result == -1)
				{
					result = Util.findCommonError();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer errorCode)
		{
			closeProgressDialog();

			// Success re-syncs loaded lists and lets the activity reload too; an expired token
			// logs out; any other code shows an alert, after switching to offline mode when the
			// network is unreachable.
			switch (errorCode)
			{
				case 0:
					updateAllLoadedViews();
					activity.reloadTreeAndUpdate();
					break;
				case Errors.ERROR_TOKEN_EXPIRED:
					activity.logout();
					break;

				default:
					if (errorCode == Errors.ERROR_NETWORK_UNREACHABLE)
					{
						activity.setOfflineMode();
					}

					DialogBuilder.showErrorAlert(	activity,
												"error",
												errorCode,
												null);
					break;
			}
		}
	}

	private void showProgressDialog(OnCancelListener cancelListener)
	{

		// Tasks pass null, so their progress dialog cannot be cancelled by the user.
		progressDialog = DialogBuilder.createProgressDialog(cancelListener, activity);

		progressDialog.setCancelable( cancelListener != null);
		progressDialog.show();
	}

	public void closeProgressDialog()
	{
		// Any exception, including a null dialog after an earlier close, is swallowed, so a second
		// call does nothing.
		try
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		catch (Exception e)
		{

		}
	}

	/**
	 * Update the progress dialog with the given information.
	 * 
	 * @param info
	 *            - the new data which will be displayed
	 */
	public void updateDownloadProgress(final String info)
	{
		// Posted through the list view so callers on worker threads update the dialog on the UI
		// thread; failures from a missing or closed dialog are ignored.
		localListView.post( new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					TextView tvProgress = (TextView) progressDialog.findViewById( R.id.progress_dialog_info_textView);
					tvProgress.setText( info);

				}
				catch (Throwable e)
				{

				}

			}
		});
	}

	/**
	 * Deletes one server node passed to execute. content goes to deleteFolder: 1 after the user
	 * agreed to delete a non-empty folder, 0 otherwise. The boolean constructor sets
	 * moveOnLocalStorage instead and leaves content at 0.
	 */
	private class DeleteTask extends AsyncTask<Node, Void, Integer>
	{
		private Node node;
		private boolean moveOnLocalStorage = false;
		private int content;

		DeleteTask(int content)
		{
			this.content = content;
		}

		DeleteTask(boolean moveOnLocal)
		{
			moveOnLocalStorage = moveOnLocal;
		}

		@Override
		protected void onPreExecute() 
		{
			showProgressDialog( null);
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Node... nodes)
		{
			int result;
			try
			{
				// The node is kept in a field because onPostExecute needs it for the not-empty
				// retry.
				node = nodes[0];

				String token = ((SspApp) activity.getApplication()).getSessionUser().getToken();
				int groupPk = navigationPath.getGroupPkForPath();
				if (node.isFolder())
				{
					result = WebService.deleteFolder(	token,
													groupPk,
													navigationPath.getPathForNode( node.getName()),
													content);
				}
				else
				{
					result = WebService.deleteFile(	token,
												node.getFileID());
				}
				// An invalid-file reply reloads the tree as well, so the lists match the server
				// again.
				if (result == Errors.OK || result == Errors.ERROR_INVALID_FILE)
				{
					User user = SspApp.i().getSessionUser();
					if (!WebService.getFileTree( 	token,
												user))
					{
						result = user.getError();
					}
				}

				// With moveOnLocalStorage, after server success the downloaded copy
				// "<downloads>/<fileId>" is moved to the documents file named after the node, so
				// the data stays on the card as a local file.
				if (moveOnLocalStorage && result == 0)
				{
					File outFile = new File(SdCard.getDirDownloadsForUserId(SspApp.i().getSessionUser().getUserNr()) + "/" + String.valueOf(node.getFileID()));
					File docFile = SdCard.getDocumentsFileForFileName( node.getName());
					SdCard.renameMoveFile(	outFile,
											docFile);

				}
			}
			catch (Throwable e)
			{
				Util.logE( DataRoomView.class, Util.getStackTrace( e));
				result = Util.getErrorCodeFromException( e);
				if (result == -1)
				{
					result = Util.findCommonError();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) 
		{
			closeProgressDialog();

			// Success refreshes loaded lists, the card drawer and the info pane. A not-empty reply
			// for a folder asks again and retries with content 1; for a file it falls through to
			// the default alert.
			switch (result)
			{
				case 0:
					updateAllLoadedViews();
					activity.reloadTreeAndUpdate();
					refreshCurrentView();
					updateLocalList();
					activity.clearInfoView();
					break;
				case Errors.ERROR_TOKEN_EXPIRED:
					activity.logout();
					break;
				case Errors.ERROR_INVALID_FILE:
					updateAllLoadedViews();
					break;
				case Errors.ERROR_FOLDER_NOT_EMPTY:
					if (node.isFolder())
					{
						AlertDialog.Builder builder = DialogBuilder.getAlertBuilder(	activity,
																				DatabaseHelper.getText( "general_deletefoldermessage"),
																				null,
																				true);

						builder.setTitle( Util.getErrorMessageFromCode( result));
						builder.setPositiveButton(	DatabaseHelper.getText( "general_ok"),
												new DialogInterface.OnClickListener()
												{
													@Override
													public void onClick(DialogInterface dialog, int which)
													{
														new DeleteTask(1).execute(node);
													}
												});

						builder.create().show();
						break;
					}
				default:
					if (result == Errors.ERROR_NETWORK_UNREACHABLE)
					{
						activity.setOfflineMode();
					}
					DialogBuilder.showErrorAlert(	activity,
												"error",
												result,
												null);
			}
		}
	}

	private void localFileLongClick(View view,
			LocalFile localFile)
	{
		Util.logI( DataRoomView.class, "localFileLongClick " + localFile.getName());
		Util.logI( DataRoomView.class, "localFileLongClick grou PK: " + localFile.getGroup_pk());
		Util.logI( DataRoomView.class, "navigationPath.getPath(): " + navigationPath.getPath());
		Util.logI( DataRoomView.class, "navigationPath.getGroupPkForPath(): " + navigationPath.getGroupPkForPath());
		// Grid for card files: Rename and Delete always; Upload only inside a group folder,
		// online, and with the "u" right for that folder's group. Entries without a local path get
		// no grid.
		if (localFile.getLocalPath() != null)
		{
			boolean isInTop = isAtFirstFolder();
			mGrid = new QuickActionGrid(activity);
			mGrid.setLocalFile(localFile);
			DatabaseHelper.openDatabase();
			mGrid.addQuickAction( new SspAction(	activity,
												R.drawable.ic_rename,
												DatabaseHelper.getText( "fileserveraltertsheet_rename"),
												Util.Operation.RENAME));
			mGrid.addQuickAction( new SspAction(	activity,
												R.drawable.ic_delete,
												DatabaseHelper.getText( "fileserveraltertsheet_delete"),
												Util.Operation.DELETE));
			if (isInTop)
			{

				mGrid.setColumnsNumber( 2);
			}
			else
			{
				User user = SspApp.i().getSessionUser();
				boolean canUload = user.hasRightFor(	"u",
													navigationPath.getGroupPkForPath());

				if (!canUload || activity.isOfflineMode())
				{
					mGrid.setColumnsNumber( 2);
				}
				else
				{
					mGrid.addQuickAction( new SspAction(	activity,
														R.drawable.ic_upload,
														DatabaseHelper.getText( "localalertsheet_upload"),
														Util.Operation.UPLOAD));
				}
			}
			DatabaseHelper.closeDb();
			mGrid.setOnQuickActionClickListener( mLocalActionListener);

			mGrid.show(view.findViewById( R.id.data_room_list_item_iconType));
		}
	}

	/**
	 * Reads localList on every call, so notifyDataSetChanged after replacing or sorting the list
	 * is enough. getItem returns the position, not the file; the listeners index localList
	 * themselves.
	 */
	private class LocalFilesAdapter extends BaseAdapter
	{
		private LayoutInflater	mInflater;

		public LocalFilesAdapter(Context context)
		{
			mInflater = LayoutInflater.from( context);
		}

		@Override
		public int getCount()
		{
			// An absent list shows as empty instead of failing.
			return localList != null ? localList.size() : 0;
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;

			// Rows are reused through a ViewHolder kept in the tag, so findViewById runs only when
			// a row is first inflated.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.data_room_list_item, null);

				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById( R.id.data_room_list_item_name);
				holder.iconType = (ImageView) convertView.findViewById( R.id.data_room_list_item_iconType);
				holder.iconArrow = (ImageView) convertView.findViewById( R.id.data_room_list_item_iconArrow);
				convertView.setTag( holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			LocalFile file = localList.get( position);

			holder.name.setText( file.getName());

			Bitmap icon =  SspApp.i().getBitmapsExt().getBitmapForFile( file.getName());

			// Card files have no children, so the arrow is hidden on every row; the icon is chosen
			// from the file name.
			holder.iconArrow.setVisibility( View.INVISIBLE);

			holder.iconType.setImageBitmap( icon);

			return convertView;
		}

		class ViewHolder 
		{
			TextView	name;
			ImageView	iconType, iconArrow;
		}
	}

	/**
	 * Adds new files in local list
	 * 
	 * @param newFile
	 *            file with attributes
	 */
	public void addLocalFile(LocalFile newFile)
	{

		// Files already listed, compared with equalsLocalFile, are skipped. A new file is added,
		// the list re-sorted and the drawer opened so the user sees it; the lock on localAdapter
		// is the same one updateLocalList takes.
		if (localFileExistInList( newFile))
		{
			Util.logI( DataRoomView.class, "new local file exists in list " + newFile.getName());
		}
		else
		{
			synchronized (localAdapter)
			{
				localList.add( newFile);
				Collections.sort( localList, new LocalFileComparator());
				localAdapter.notifyDataSetChanged();
			}
			if (!sliderList.isOpened())
			{
				sliderList.animateOpen();
			}
		}

	}

	/**
	 * Updates local list with new data
	 */
	public void updateLocalList()
	{
		// Rescans the card instead of patching the list, so renames and deletes made elsewhere
		// show up too.
		synchronized (localAdapter)
		{
			localList = SdCard.getLocalFiles();
			Collections.sort( localList, new LocalFileComparator());
			localAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Check if the file already exists in the list before adding it
	 * 
	 * @param localFile
	 *            the file to look for
	 * @return true if file already exists
	 */
	public boolean localFileExistInList(LocalFile localFile)
	{

		// Linear scan; stops at the first match.
		for (LocalFile lFile : localList)
		{
			if (lFile.equalsLocalFile(localFile))
			{
				return true;
			}
		}

		return false;
	}

	public void updateUserDownloadList()
	{
		Util.logD(this, "updateUserDownloadList");
		// Reloaded after each delete of a copy and wherever the card contents change, since
		// fileIsDownloaded and the grids read only this map.
		userDownloadList = SdCard.getDownloadedFilesForUserId(SspApp.i().getSessionUser().getUserNr());
	}

	private void printUserList()
	{
		Util.logI(this, "----------printUserList()");
		for (int i = 0; i < userDownloadList.size(); i++)
		{
			int key = userDownloadList.keyAt(i);
			Util.logI(this, "fileId: " + key + " fileName: " + userDownloadList.get(key));
		}
		Util.logI(this, "----------");
	}

	private void deleteEncryptedUsersFile(int fileID)
	{
		try
		{
			// Removes one file's downloaded copy by its stored name, then reloads the download
			// map, every loaded list and the info pane. Errors are only logged.
			String fileName = userDownloadList.get( fileID);
			int userId = SspApp.i().getSessionUser().getUserNr();
			SdCard.deleteDownloadFileForUser(	userId,
										fileName);
			updateUserDownloadList();
			updateAllLoadedViews();
			activity.clearInfoView();
		}
		catch (Throwable e)
		{
			Util.logE(this, Util.getStackTrace( e));
		}

	}

	private void deleteEncryptedUsersFile(SparseArray<Node> files)
	{

		try
		{
			// Deletes each file's copy from the user's download folder; files without a copy, or
			// whose copy is already gone, are skipped. The download map and lists are reloaded
			// once after the loop.
			int userId = SspApp.i().getSessionUser().getUserNr();

			for (int j = 0; j < files.size(); j++)
			{
				String fileName = userDownloadList.get( files.valueAt(j).getFileID());

				if (fileName != null)
				{
					File file = new File(SdCard.getDirDownloadsForUserId(userId), fileName);

					if (file.exists())
					{
						file.delete();
					}
				}

			}
			updateUserDownloadList();
			updateAllLoadedViews();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

	}

	private void hideLocalStorageBar()
	{
		// Detail views hide the server label and the drawer; closeChildView shows them again.
		textViewServer.setVisibility( View.GONE);
		sliderList.setVisibility( View.GONE);
	}

	private void showLocalStorageBar()
	{
		textViewServer.setVisibility( View.VISIBLE);
		sliderList.setVisibility( View.VISIBLE);
	}

	private void actionRename(final Node node,
			final LocalFile localFile)
	{
		// Server nodes and card files share this method; exactly one of the two arguments is
		// expected to be non-null.
		if (node != null)
		{
			AlertDialog.Builder builder = DialogBuilder.getAlertBuilder(	activity,
																	node.isFolder()
																			? DatabaseHelper.getText( "renamefolder_entername")
																			: DatabaseHelper.getText( "renamefile_entername"),
																	null);
			// The edit box starts with the current name, so confirming unchanged is possible and
			// is filtered below.
			final EditText edBox = DialogBuilder.getEditText(	activity,
															node.getName());

			builder.setView( edBox);

			builder.setPositiveButton(	DatabaseHelper.getText( "general_ok"),
									new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int which)
										{
											String newName = edBox.getText().toString();
											if (TextUtils.isEmpty( newName))
											{

												DialogBuilder.showErrorAlert(	activity,
																			"rootview_nonameentered",
																			-1,
																			"rootview_enteraname");
											}
											else
											{
												newName = activity.removeInvalidCharacters( newName);
												// RenameTask runs only when the cleaned name differs
												// from the current one, so an unchanged name sends
												// nothing.
												if (newName != null
														&& node != null
														&& !newName.equals( node.getName()))
												{
													new RenameTask(	node, newName).execute();
												}
											}
										}
									});

			builder.create().show();
		}
		else if (localFile != null)
		{
			// Card files are checked for existence before the dialog opens; a missing file only
			// shows a toast.
			final File file = new File(localFile.getLocalPath());
			if (file.exists())
			{
				AlertDialog.Builder builder = DialogBuilder.getAlertBuilder(DataRoomView.this.activity,
																		DatabaseHelper.getText( "renamefile_entername"),
																		null);
				final EditText edBox = DialogBuilder.getEditText(DataRoomView.this.activity,
																localFile.getName());

				builder.setView( edBox);

				builder.setPositiveButton(	DatabaseHelper.getText( "general_ok"),
										new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialog, int which)
											{
												String newName = edBox.getText().toString();
												if (TextUtils.isEmpty( newName))
												{

													DialogBuilder.showErrorAlert(	activity,
																				"rootview_nonameentered",
																				-1,
																				"rootview_enteraname");
												}
												else
												{
													// The card rename uses the cleaned name; the drawer
													// is rescanned only when it succeeded.
													boolean result = SdCard.renameFile(	file,
																					activity.removeInvalidCharacters( newName));
													if (result)
													{
														updateLocalList();
													}
												}
											}
										});

				builder.create().show();
			}
			else
			{
				Util.showLongToast(	DataRoomView.this.activity,
									DatabaseHelper.getText( "file_not_found"));

			}
		}
	}

	private void actionMove(final Node node)
	{
		// Replaces any earlier selection with this node and the current folder path, marks MOVE
		// and shows Paste at once; PasteTask performs the move.
		if (node != null)
		{
			titleBar.setBtnPasteVisibility( View.VISIBLE);
			selectedNodes.clear();
			selectedNodes.addSelected( node, navigationPath.getPath());
			selectedNodes.setOperation( OPERATION.MOVE);
			refreshCurrentView();

			Util.logV( DataRoomView.class, "MOVE navigationPath.getGroupPkForPath(): " + navigationPath.getGroupPkForPath());
			Util.logV( DataRoomView.class, "MOVE navigationPath.getPath(): " + navigationPath.getPath());
			Util.logV( DataRoomView.class, "MOVE node.getName(): " + node.getName());
			Util.logV( DataRoomView.class, "MOVE node.getGroupPk(): " + node.getGroupPk());
			Util.logV( DataRoomView.class, "MOVE node.getPath(): " + node.getPath());
		}
	}

	private void actionDelete(final Node node,
			final LocalFile localFile)
	{
		if (node != null)
		{
			User user = SspApp.i().getSessionUser();
			final boolean canDelete = user.hasRightFor(	"d",
													node.getGroupPk());
			// A downloaded file with delete rights gets the three-way choice, but only when the
			// card is ready; otherwise nothing happens for it.
			if (!node.isFolder() && fileIsDownloaded( node) && canDelete)
			{
				if (activity.isSdcardReady())
				{

					DatabaseHelper.openDatabase();
					ArrayList<String> list = new ArrayList<String>();

					// the "only remote" option is offered only when there is space to keep the local copy
					final boolean hasOnlyRemoteOption = SdCard.isSpaceOnSDcard( node.getLength());
					if (hasOnlyRemoteOption)
					{
						list.add( DatabaseHelper.getText( "deletefile_onlyremote"));
					}

					list.add( DatabaseHelper.getText( "deletefile_deletelocal"));
					list.add( DatabaseHelper.getText( "deletefile_remoteandlocal"));

					String items[] = new String[list.size()];
					items = list.toArray( items);

					AlertDialog.Builder ab = new AlertDialog.Builder(activity);
					ab.setTitle( DatabaseHelper.getText( "deletefile_areyousure"));
					ab.setItems(items, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface d, int choice)
						{
							// Same index shift as the multi-delete dialog: without card space,
							// choice 0 lands in case 1 and choice 1 in case 2.
							switch (hasOnlyRemoteOption ? choice : choice + 1)
							{
								case 0:
									// Server delete that afterwards moves the copy into the
									// documents folder.
									new DeleteTask(true).execute(node);

									break;

								case 1:
									deleteEncryptedUsersFile( node.getFileID());

									break;

								// The server delete starts in the background while the local copy
								// is removed at once, without waiting for the server result.
								case 2:
									new DeleteTask(false).execute(node);
									deleteEncryptedUsersFile( node.getFileID());
									break;
								default:
									break;
							}
						}
					});
					ab.show();
					DatabaseHelper.closeDb();

				}

			}
			else
			{
				// Folders, files without a copy, and files without delete rights get a plain
				// confirmation; the rights decide what confirming does.
				AlertDialog.Builder builder = DialogBuilder.getAlertBuilder(	activity,
																		node.isFolder()
																				? DatabaseHelper.getText( "general_deletefoldermessage")
																				: DatabaseHelper.getText( "deletefile_areyousure"),
																		null,
																		true);
				builder.setPositiveButton(	DatabaseHelper.getText( "general_ok"),
										new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog, int which)
											{
												if (canDelete)
												{

													// Folders with children need a second confirmation
													// and then delete with content 1.
													if (node.getNodesList() != null
															&& node.getNodesList().size() > 0)
													{
														AlertDialog.Builder builder = DialogBuilder.getAlertBuilder(DataRoomView.this.activity,
																																DatabaseHelper.getText( "general_delete_folder_with_content_message"),
																																null,
																																true);
														builder.setPositiveButton(	DatabaseHelper.getText( "general_ok"),
																				new DialogInterface.OnClickListener()
																				{
																					@Override
																					public void onClick(DialogInterface dialog, int which)
																					{
																						new DeleteTask(1).execute(node);

																					}
																				});
														builder.create().show();
													}
													else
													{
														new DeleteTask(0).execute(node);
													}
												}
												else if (!node.isFolder())
												{
													// Without delete rights only a file's local copy can
													// go; getGridPopUp lists Delete in that case only
													// when a copy exists.
													deleteEncryptedUsersFile( node.getFileID());
												}
											}
										});

				builder.create().show();
			}
		}
		else if (localFile != null)
		{
			AlertDialog.Builder builder = DialogBuilder.getAlertBuilder(DataRoomView.this.activity,
																	DatabaseHelper.getText( "deletefile_areyousure"),
																	null);
			builder.setPositiveButton(	DatabaseHelper.getText( "general_ok"),
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{

											// The card file is checked again when the user
											// confirms, since it may have been removed while the
											// dialog was open.
											File file = new File(localFile.getLocalPath());
											if (file.exists())
											{
												boolean result = SdCard.deleteFile( file);

												if (result)
												{
													DataRoomView.this.updateLocalList();
												}
											}
											else
											{
												Util.showLongToast(	DataRoomView.this.activity,
																	"File not exist!");

											}
										}
									});

			builder.create().show();
		}
	}
	private void actionInfo(final Node node)
	{
		showFileInfoView( node);
	}

	private void actionCopy(final Node node)
	{
		// Files only. Unlike actionMove the stored source path is passed through
		// Util.getPathNoSlash; Paste is shown at once.
		if (node != null && !node.isFolder())
		{
			titleBar.setBtnPasteVisibility( View.VISIBLE);
			selectedNodes.clear();
			selectedNodes.addSelected( node, Util.getPathNoSlash(navigationPath.getPath()));
			selectedNodes.setOperation( OPERATION.COPY);
			Util.logV( DataRoomView.class, "COPY navigationPath.getGroupPkForPath(): " + navigationPath.getGroupPkForPath());
			Util.logV( DataRoomView.class, "COPY navigationPath.getPath(): " + navigationPath.getPath());
			Util.logV( DataRoomView.class, "COPY node.getName(): " + node.getName());
			Util.logV( DataRoomView.class, "COPY node.getGroupPk(): " + node.getGroupPk());
			Util.logV( DataRoomView.class, "COPY node.getPath(): " + node.getPath());
		}
	}

	private void actionDownload(final Node node)
	{
		
		// Same choice as tapping an undownloaded file in itemClicked, reachable from the grid;
		// nothing happens when the card is not ready.
		if (node != null && activity.isSdcardReady())
		{
			if (SspApp.i().getSessionUser().getGroups().get(	node.getGroupPk()).getEncrypted().intValue() == 0)
				new GetUserFileKeyAsyncTask(node,
								this,
								activity,
								true,
								false).execute();
			else
				activity.showKeyPairDecryptionDialog(	DataRoomView.this,
															node,
															false);
		}
	}

	private void actionShareLink(final Node node)
	{
	}

	private void actionUpload(final LocalFile localFile)
	{
		// The upload view reads the target group and path from the file, so both are stamped from
		// the shown folder first.
		localFile.setGroup_pk( navigationPath.getGroupPkForPath());
		localFile.setNavigationPath( Util.getPathNoSlash(navigationPath.getPath()));
		showUploadView( localFile);

	}

	private void actionPaste(final Node node)
	{
		Util.logD( DataRoomView.class, "OnPasteClickListener  quickAction");
		// The tapped folder, with its path set by mActionListener, becomes the paste destination.
		new PasteTask(node).execute();
	}

	private void actionDeleteFiles(List<Node> nodes)
	{
	}

	/**
	 * Deletes everything in selectedNodes with one WebService.deleteAll call. deleteContent 0 lets
	 * the server refuse non-empty folders; 1 is used after the user confirmed or picked folders in
	 * displayDeleteAllDialog.
	 */
	private class DeleteAllTask extends AsyncTask<Void, Long, Integer>
	{
		private int		groupPk;
		private String	parentPath;
		private int deleteContent;
		private boolean moveOnLocalStorage = false;

		public DeleteAllTask()
		{
			// Group and parent path are captured in the constructor on the UI thread, so they
			// describe the folder shown when the delete was chosen.
			groupPk = navigationPath.getGroupPkForPath();
			parentPath = navigationPath.getPath();
		}

		public DeleteAllTask(int deleteContent)
		{
			groupPk = navigationPath.getGroupPkForPath();
			parentPath = navigationPath.getPath();
			this.deleteContent = deleteContent;
		}

		public DeleteAllTask(boolean moveOnLocal, int deleteContent)
		{
			groupPk = navigationPath.getGroupPkForPath();
			parentPath = navigationPath.getPath();

			moveOnLocalStorage = moveOnLocal;
			this.deleteContent = deleteContent;
		}

		@Override
		protected void onPreExecute()
		{
			showProgressDialog( null);
		}

		@Override
		protected Integer doInBackground(Void... params)
		{
			int result;
			try
			{
				User user = SspApp.i().getSessionUser();
				String token = user.getToken();

				synchronized (syncObj)
				{
					result = WebService.deleteAll(	token,
												selectedNodes,
												groupPk,
												parentPath,
												deleteContent);
				}

				// A partial failure reloads the tree as well, so the deletions that did succeed
				// disappear from the lists.
				if ((result == 0) || (result == Errors.ERROR_FAILED_DELETE_SOME_FOLDERS_OR_FILES))
				{
					if (!WebService.getFileTree( 	token,
												user))
					{
						result = user.getError();
					}
				}
			}
			catch (Throwable e)
			{
				result = Util.getErrorCodeFromException( e);
				if (result == -1)
				{
					result = Util.findCommonError();
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			closeProgressDialog();
			Util.logD( DataRoomView.class.getSimpleName(), "DeleteAll: " + result);
			// Success toasts, re-syncs lists and clears the selection unless moveOnLocalStorage.
			// An expired token finishes the activity. Not-empty with deleteContent 0 opens
			// displayDeleteAllDialog; with 1 it falls through into default, the next label in
			// order, and shows the error. A partial failure lists the failed nodes unless
			// moveOnLocalStorage.
			switch (result)
			{
				case 0:
					Util.showShortToast(	activity,
										DatabaseHelper.getText( "success"));
					updateAllLoadedViews();
					if (!moveOnLocalStorage)
					{

						selectedNodes.clear();
					}

					break;
				case Errors.ERROR_TOKEN_EXPIRED:
					activity.finish();
					break;
				case Errors.ERROR_FOLDER_NOT_EMPTY:
					if (deleteContent == 0)
					{
						displayDeleteAllDialog( selectedNodes.getFolderNodes());
						break;
					}
				default:
					if (result == Errors.ERROR_NETWORK_UNREACHABLE)
					{
						activity.setOfflineMode();
					}
					DialogBuilder.showErrorAlert(	activity,
												"error",
												result,
												null);
					break;
				case Errors.ERROR_FAILED_DELETE_SOME_FOLDERS_OR_FILES:
					updateAllLoadedViews();
					if (!moveOnLocalStorage)
					{

						displayMultipleErrorsDialog(selectedNodes.getSelectedNodes(),
												DatabaseHelper.getText( "failed_delete_some_folders_or_files"));
						selectedNodes.clear();
					}
					break;
			}
		}
	}

	/**
	 * show alert dialog with list of folders
	 * 
	 * @param nodes
	 *            - list of folders for deletion
	 */
	public void displayDeleteAllDialog(HashMap<String, Node> nodes)
	{
		// Lets the user pick which non-empty folders lose their content. Only folders with
		// isNotEmpty are listed, sorted by NodeComparator; the dialog cannot be cancelled, so Done
		// or None always starts a delete.
		DatabaseHelper.openDatabase();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable( false);
		builder.setTitle( DatabaseHelper.getText( "warning"));
		builder.setIcon( android.R.drawable.ic_dialog_alert);

		final LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final ArrayList<Node> folders = new ArrayList<Node>();

		for (Node node : nodes.values())
		{
			if (node.isNotEmpty())
			{
				folders.add( node);
			}
		}

		Collections.sort( folders, new NodeComparator());

		final ListView listView = new ListView(activity);
		final ArrayAdapter<Node> adapter = new ArrayAdapter<Node>(activity, android.R.layout.simple_list_item_multiple_choice, folders)
		{
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View row;

				if (convertView == null)
				{
					row = mInflater.inflate( android.R.layout.simple_list_item_multiple_choice, null);
				}
				else
				{
					row = convertView;
				}

				CheckedTextView tv = (CheckedTextView) row.findViewById( android.R.id.text1);
				tv.setText( folders.get( position)
									.getName());
				tv.setTextColor( Color.WHITE);
				return row;
			}
		};

		listView.setAdapter( adapter);
		listView.setChoiceMode( ListView.CHOICE_MODE_MULTIPLE);
		// Each tap flips isToDeleteContent on the Node object from the given map, so the choice is
		// stored on that node rather than read back from the list's checked state.
		listView.setOnItemClickListener( new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view,
					int position,
					long id)
			{

				try
				{
					boolean isChecked = folders.get( position)
												.isToDeleteContent();
					folders.get( position)
							.setToDeleteContent( !isChecked);
				}
				catch (Exception e)
				{
					Util.logE( 	DataRoomView.class,
							"" + e.getStackTrace());
				}

			}
		});

		TextView tvMessage = new TextView(activity);
		tvMessage.setText( DatabaseHelper.getText( "delete_non_empty_folders_confirmation"));
		tvMessage.setTextColor( Color.WHITE);
		tvMessage.setTextSize( 18);
		tvMessage.setPadding( 5,
							0,
							5,
							0);

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation( LinearLayout.VERTICAL);
		layout.addView( tvMessage);
		layout.addView( listView);

		// Done deletes with content 1, using the per-folder flags exactly as the taps left them.
		builder.setPositiveButton(	DatabaseHelper.getText( "general_done"),
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										new DeleteAllTask(1).execute();
									}
								});

		// None clears every folder's flag first, then runs the same delete with content 1.
		builder.setNegativeButton(	DatabaseHelper.getText( "general_none"),
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{

										for (int i = 0; i < folders.size(); i++)
										{
											folders.get( i)
													.setToDeleteContent( false);
										}

										new DeleteAllTask(1).execute();
									}
								});

		builder.setView( layout);
		builder.show();

		DatabaseHelper.closeDb();

	}

	/**
	 * Copies or moves the selection to destinationNode, or to the shown folder when none was
	 * given. result stays -1 when there is no selection object or the single selected node is
	 * null.
	 */
	private class PasteTask extends AsyncTask<Void, Void, Integer>
	{
		private Node	destinationNode;
		private Node	node;

		PasteTask()
		{

		}

		PasteTask(Node destinationFolderNode)
		{
			this();
			destinationNode = destinationFolderNode;
		}

		@Override
		protected void onPreExecute()
		{
			showProgressDialog( null);
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... arguments)
		{
			int result;
			try
			{
				result = -1;

				User user = ((SspApp) activity.getApplication()).getSessionUser();
				String token = user.getToken();

				int destGroupPk;
				String destinationPath;
				if (destinationNode != null)
				{
					destGroupPk = destinationNode.getGroupPk();
					destinationPath = destinationNode.getPath();
				}
				else
				{
					destGroupPk = navigationPath.getGroupPkForPath();
					destinationPath = Util.getPathNoSlash(navigationPath.getPath());
				}

				if (selectedNodes != null)
				{
					// Exactly one selected node uses the single-item calls; any other count sends
					// the whole selection to the batch calls.
					switch (selectedNodes.getSelectedItemsSize())
					{
						case 1:
							node = selectedNodes.getFirstSelectedNode();

							if (node != null)
							{
								if (selectedNodes.isToCopy())
								{
									result = WebService.copyFile(	token,
																node,
																destGroupPk,
																destinationPath);
								}
								else
								{

									// Folder moves send the source group and source path; file
									// moves go by file id.
									if (node.isFolder())
									{
										result = WebService.moveFolder(	token,
																	node.getGroupPk(),
																	destGroupPk,
																	Util.getPathNoSlash(node.getPath()),
																	destinationPath);
									}
									else
									{
										result = WebService.moveFile(	token,
																	node.getFileID(),
																	destGroupPk,
																	destinationPath);
									}
								}
							}
							break;
						default:
							if (selectedNodes.isToCopy())
							{
								result = WebService.copyAllFiles(	token,
																selectedNodes,
																destGroupPk,
																destinationPath);
							}
							else
							{
								result = WebService.moveAll(token, selectedNodes, destGroupPk, destinationPath);
							}

							break;
					}

					// Partial move or copy failures reload the tree too, so items that did arrive
					// show up.
					if ((result == 0)
						|| (result == Errors.ERROR_FAILED_MOVE_SOME_FOLDERS_OR_FILES)
						|| (result == Errors.ERROR_FAILED_COPY_SOME_FILES))
					{
						if (!WebService.getFileTree( 	token,
													user))
						{
							result = user.getError();
						}
					}
				}
			}
			catch (Throwable e)
			{

				Util.logE( DataRoomView.class, Util.getStackTrace( e));
				result = Util.getErrorCodeFromException( e);
				if (result == -1)
				{
					result = Util.findCommonError();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			closeProgressDialog();

			// Success clears the selection, hides Paste, opens the destination folder when pasting
			// onto one, then re-syncs. An invalid-file reply for a folder shows the cannot-move
			// alert; for a file it falls through to the partial-move handling, which lists the
			// failures from selectedNodes before clearing it.
			switch (result)
			{
				case 0:
					selectedNodes.clear();
					titleBar.setBtnPasteVisibility( View.GONE);
					if (destinationNode != null)
					{
						openNode( destinationNode);
					}
					updateAllLoadedViews();
					break;
				case Errors.ERROR_TOKEN_EXPIRED:
					activity.logout();
					break;
				case Errors.ERROR_INVALID_FILE:
					if (node.isFolder())
					{
						DialogBuilder.showAlertBuilder(	activity,
														DatabaseHelper.getText( "error"),
														DatabaseHelper.getText( "rootview_cannotmovefolder"));
						break;
					}
				case Errors.ERROR_FAILED_MOVE_SOME_FOLDERS_OR_FILES:
					if (destinationNode != null)
					{
						openNode( destinationNode);
					}
					updateAllLoadedViews();
					displayMultipleErrorsDialog(selectedNodes.getSelectedNodes(),
											DatabaseHelper.getText( "failed_move_some_folders_or_files"));
					selectedNodes.clear();
					titleBar.setBtnPasteVisibility( View.GONE);

					break;
				case Errors.ERROR_FAILED_COPY_SOME_FILES:
					if (destinationNode != null)
					{
						openNode( destinationNode);
					}
					updateAllLoadedViews();
					displayMultipleErrorsDialog(selectedNodes.getSelectedNodes(),
											DatabaseHelper.getText( "failed_copy_some_files"));
					selectedNodes.clear();
					titleBar.setBtnPasteVisibility( View.GONE);
					break;
				default:
					if (result == Errors.ERROR_NETWORK_UNREACHABLE)
					{
						activity.setOfflineMode();
					}
					DialogBuilder.showErrorAlert(	activity,
												"error",
												result,
												null);
			}

			// The dialog is usually closed already; closeProgressDialog ignores the repeat.
			closeProgressDialog();
		}

	}

	/**
	 * Renames one server node. Folder renames send old and new paths under the shown folder in the
	 * node's group; files are renamed by id. The tree is reloaded on success.
	 */
	private class RenameTask extends AsyncTask<Void, Void, Integer>
	{
		private String	newName;
		private Node	node;
		private User	user;

		RenameTask(	Node node,
					String newName)
		{

			this.newName = newName;
			this.node = node;
		}

		@Override
		protected void onPreExecute()
		{
			showProgressDialog( null);
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... values)
		{
			int result;
			try
			{

				String token = ((SspApp) activity.getApplication()).getSessionUser().getToken();

				if (node.isFolder())
				{
					String newPath = Util.getPathNoSlash(navigationPath.getPathForNode( newName));
					String oldPath = Util.getPathNoSlash(navigationPath.getPathForNode( node.getName()));

					result = WebService.renameFolder(	token,
													node.getGroupPk(),
													oldPath,
													newPath);
				}
				else
				{
					result = WebService.renameFile(	token,
												node.getFileID(),
												newName);
				}

				if (result == 0)
				{
					user = SspApp.i().getSessionUser();
					if (!WebService.getFileTree( 	token,
												user))
					{
						result = user.getError();
					}
				}
			}
			catch (Throwable e)
			{
				Util.logE( this, Util.getStackTrace( e));
				result = Util.getErrorCodeFromException( e);
				if (result == -1)
				{
					result = Util.findCommonError();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer errorCode)
		{
			closeProgressDialog();

			switch (errorCode)
			{
				case 0:
					updateAllLoadedViews();
					break;
				case Errors.ERROR_TOKEN_EXPIRED:
					activity.logout();
					break;

				default:
					if (errorCode == Errors.ERROR_NETWORK_UNREACHABLE)
					{
						activity.setOfflineMode();
					}

					DialogBuilder.showErrorAlert(	activity,
												"error",
												errorCode,
												null);
					break;
			}
		}
	}

	private void showShareLinkView(int fileID,
			String fileName)
	{

		// Detail views are appended like folder lists but add no path item; the drawer and server
		// label are hidden until closeChildView.
		DataShareLinkView view = (DataShareLinkView) LayoutInflater.from(activity).inflate(	R.layout.share_link,
																							null);
		view.init(this, fileID, fileName, activity);
		viewAnimator.addViewChild( view);
		setNextAnimation();
		viewAnimator.showNext();
		hideLocalStorageBar();
	}

	private void showFileInfoView(Node node)
	{

		DataFileInfo view = (DataFileInfo) LayoutInflater.from(activity).inflate(	R.layout.file_info,
																					null);
		view.init(	this,
					node);
		viewAnimator.addViewChild( view);
		setNextAnimation();
		viewAnimator.showNext();
		hideLocalStorageBar();

	}

	private void showUploadView(LocalFile localFile)
	{
		DataUploadFile view = (DataUploadFile) LayoutInflater.from(activity).inflate(	R.layout.upload_file,
																						null);
		// The drawer is closed before the upload view slides in.
		view.init( this, localFile);
		if (sliderList.isOpened())
		{
			sliderList.animateClose();
		}

		viewAnimator.addViewChild( view);
		setNextAnimation();
		viewAnimator.showNext();
		hideLocalStorageBar();
	}

	@Override
	public void backToDataRoom()
	{
		closeChildView();

	}

	@Override
	public void updateTitleForChildView(String title)
	{
		// A detail view takes over the title with every button disabled; updateTitleBarInfo
		// restores them when it is closed.
		titleBar.disableAllButtonsAndTitle();
		titleBar.setTitleName( title);
	}

	public void onConfigurationChanged(Configuration newConfig)
	{
		// Any open quick-action grid is dismissed on a configuration change; errors while
		// dismissing are only logged.
		if (mGrid != null)
		{
			try
			{
				mGrid.dismiss();
				mGrid = null;
			}
			catch (Throwable e)
			{
				Util.logE(this, Util.getStackTrace( e));
			}

		}

	}

	/**
	 * show alert dialog with list of failed folders or files
	 * 
	 * @param nodes
	 *            - nodes to check for errors
	 * @param title
	 *            - title of the dialog
	 */
	public void displayMultipleErrorsDialog(ArrayList<Node> nodes,
			String title)
	{
		// Lists only the nodes whose hasError is true, sorted, each with its error text from the
		// text table; OK just closes the dialog.
		DatabaseHelper.openDatabase();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable( false);
		builder.setTitle( title);
		builder.setIcon( android.R.drawable.ic_dialog_alert);

		final LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final ArrayList<Node> failedNodes = new ArrayList<Node>();

		for (int i = 0; i < nodes.size(); i++)
		{

			Util.logD( DataRoomView.class, "NODE " + nodes.get( i)
														.hasError() + " "
					+ nodes.get( i)
							.getError() + " NAME " + nodes.get( i)
															.getName());
			if (nodes.get( i)
					.hasError())
			{
				failedNodes.add( nodes.get( i));
			}
		}

		Collections.sort( failedNodes, new NodeComparator());

		final ListView listView = new ListView(activity);
		final ArrayAdapter<Node> adapter = new ArrayAdapter<Node>(activity, R.layout.simple_list_error_item, failedNodes)
		{
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View row;

				if (convertView == null)
				{
					row = mInflater.inflate( R.layout.simple_list_error_item, null);
				}
				else
				{
					row = convertView;
				}

				TextView tv = (TextView) row.findViewById( R.id.textViewNode);
				tv.setText( failedNodes.get( position)
										.getName());

				TextView tvE = (TextView) row.findViewById( R.id.textViewError);
				tvE.setText( DatabaseHelper.getTextFromErrorCode( failedNodes.get( position)
																				.getError()));
				tvE.setTextColor( Color.GRAY);
				return row;
			}

		};

		listView.setAdapter( adapter);

		builder.setPositiveButton(	DatabaseHelper.getText( "general_ok"),
								null);

		builder.setView( listView);
		builder.show();

		DatabaseHelper.closeDb();

	}

	@Override
	public void setOfflineMode()
	{
		// The title is redrawn first (which leaves select mode and may show the offline alert
		// once), then the displayed child is told.
		updateTitleBarInfo();
		((IChildContent) viewAnimator.getCurrentView()).onOfflineMode();
	}

	public boolean getNeedToShowNoNetworkDialog()
	{
		return needToShowNoNetworkDialog;
	}

	public void setNeedToShowNoNetworkDialog(boolean needToShowNoNetworkDialog)
	{
		// Setting true makes the next offline title refresh show the offline alert again.
		this.needToShowNoNetworkDialog = needToShowNoNetworkDialog;
	}

}
