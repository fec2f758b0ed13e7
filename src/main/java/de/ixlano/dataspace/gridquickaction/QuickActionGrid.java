package de.ixlano.dataspace.gridquickaction;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import de.ixlano.dataspace.R;
import de.ixlano.dataspace.util.LocalFile;
import de.ixlano.dataspace.wswrapper.beans.Node;

import java.util.List;

/**
 * The Class QuickActionGrid.
 */
public class QuickActionGrid extends QuickActionWidget {	
	
	/**
	 * Instantiates a new grid dialog action.
	 *
	 * @param context the context
	 */
	public QuickActionGrid(Context context) {
		super(context);
	
		// The grid lookup below searches this layout, so it is set first.
		setContentView(R.layout.gd_quick_action_grid);
		
		mGridView = (GridView) getContentView().findViewById(R.id.gdi_grid);
	}
	
	/**
	 * Instantiates a new grid dialog action.
	 *
	 * @param context the context
	 * @param view the anchor view
	 */
	public QuickActionGrid(Context context, View view) {
		this(context);
		// Kept only for getAnchorView. Placement uses the anchorRect passed to onMeasureAndLayout.
		this.view = view;
	}
	
	/** The m grid view. */
	private GridView mGridView;
	
	/** The columns number. */
	private int columnsNumber = 3;
	
	/** The node. */
	private Node node;	
	
	/** The file selected in the screen (network).*/
	private LocalFile file;
	
	/** The file selected in the screen (local).*/
	private LocalFile localFile;
	
	/** The anchor view. */
	private View view;
	
	/**
	 * Populate quick action.
	 *
	 * @param quickActions the quick actions list
	 */
	@Override
	protected void populateQuickActions(final List<QuickActionGridItem> quickActions) {		
		// The adapter reads the given list directly. Positions index into it, and item ids come
		// from each item's id, which the click listener passes on as the action id.
		mGridView.setAdapter(new BaseAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled view is reused as is. A new one is inflated against the grid for its
				// layout params but not attached, because the grid adds it itself.
				TextView textView = (TextView) convertView;
				if (convertView == null) {
					LayoutInflater inflater = LayoutInflater.from(getContext());
					textView = (TextView) inflater.inflate(
							R.layout.gd_quick_action_grid_item, mGridView, false);
				}
				
				QuickActionGridItem quickAction = quickActions.get(position);
				textView.setText(quickAction.mTitle);
				// The drawable sits above the title. A null drawable leaves no icon.
				textView.setCompoundDrawablesWithIntrinsicBounds(null, quickAction.mDrawable, null, null);
				return textView;
			}
			
			@Override
			public long getItemId(int position) {
				return quickActions.get(position).id;
			}
			
			@Override
			public Object getItem(int position) {
				return quickActions.get(position);
			}
			
			@Override
			public int getCount() {
				return quickActions.size();
			}
		});
		
		mGridView.setOnItemClickListener(mInternalItemClickListener);
	}
	
	/**
	 * Dynamically Calculates width and height for 
	 * content View of this DIALOG ACTION and 
	 * correctly places an ARROW UP/DOWN to show to which EXACT VIEW
	 * this QuickAction was attached to.
	 */
	@Override
	protected void onMeasureAndLayout(Rect anchorRect, View contentView) {
		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// AT_MOST lets the grid be narrower than the screen. The final width is set next from
		// getContentWidth, not from this measurement.
		contentView.measure(View.MeasureSpec.makeMeasureSpec(getScreenWidth(),
				View.MeasureSpec.AT_MOST), ViewGroup.LayoutParams.WRAP_CONTENT);
		
		setWidth(getContentWidth());

		int rootHeight = contentView.getMeasuredHeight();

		int dyOffset = getArrowOffsetY();

		int dyTop = anchorRect.top;
		int dyBottom = getScreenHeight() - anchorRect.bottom;

		// we need to show the popup window above the anchor view ?
		boolean onTop = dyTop > dyBottom ? true : false;

		// Same rule as QuickActionCustom: above only with strictly more room above, overlapping
		// the anchor by the arrow offset.
		setWidgetSpecs(onTop ? (anchorRect.top - rootHeight + dyOffset)
				: (anchorRect.bottom - dyOffset), onTop);
	}
	
	/**
	 * (non-Javadoc)
	 * {@inheritDoc}
	 * @see QuickActionWidget#getContentWidth()
	 */
	@Override
	protected int getContentWidth() {		
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// The sample text stands for the widest expected title, and every column is sized to it.
		// measure(0, 0) is UNSPECIFIED in both directions, which gives the text's natural width.
		TextView textView = (TextView) inflater.inflate(
				R.layout.gd_quick_action_grid_item, mGridView, false);
		textView.setText("maxumul_length_x");
		textView.measure(0, 0);
		int w = textView.getMeasuredWidth();
		
		// With a 120 sample and 3 columns: 3 * 120 + 10 = 370, then capped at screen width.
		w = columnsNumber * w + 10;
		
		if(w > getScreenWidth())
			w = getScreenWidth();
		
		return w;
	}
	
	/**
	 * Gets the node.
	 *
	 * @return the node
	 */
	public Node getNode() {
		return node;
	}

	/**
	 * Sets the node.
	 *
	 * @param node the node to set
	 */
	public void setNode(Node node) {
		this.node = node;
	}

	/**
	 * Gets the file.
	 *
	 * @return the file
	 */
	public LocalFile getFile() {
		return file;
	}

	/**
	 * Sets the file.
	 *
	 * @param file the file to set
	 */
	public void setFile(LocalFile file) {
		this.file = file;
	}

	/**
	 * Gets the local file.
	 *
	 * @return the localFile
	 */
	public LocalFile getLocalFile() {
		return localFile;
	}

	/**
	 * Sets the local file.
	 *
	 * @param localFile the localFile to set
	 */
	public void setLocalFile(LocalFile localFile) {
		this.localFile = localFile;
	}

	 /**
 	 * Listens for item clicks.
 	 */
 	private AdapterView.OnItemClickListener mInternalItemClickListener = new AdapterView.OnItemClickListener() {
	   	 @Override
	   	 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	   		// The id comes from an int item id, so the cast loses nothing. The callback runs
	   		// before any dismiss.
	   		getOnQuickActionClickListener().onQuickActionClicked(QuickActionGrid.this, position, (int) id);
	   				
	   		if( getDismissOnClick() ) {
	   			dismiss();
	   		}
	   	 }
	   };
	
	/**
	 * Gets the columns number.
	 *
	 * @return the columnsNumber
	 */
	public int getColumnsNumber() {
		return columnsNumber;
	}

	/**
	 * Sets the columns number.
	 *
	 * @param columnsNumber the columnsNumber to set
	 */
	public void setColumnsNumber(int columnsNumber) {
		this.columnsNumber = columnsNumber;
		// The field and the grid must agree, because getContentWidth sizes the popup from the
		// field.
		mGridView.setNumColumns(columnsNumber);
	}

	/**
	 * Gets the anchor view.
	 *
	 * @return the view
	 */
	public View getAnchorView() {
		return view;
	}

	/**
	 * Sets the anchor view.
	 *
	 * @param view the view to set
	 */
	public void setAnchorView(View view) {
		this.view = view;
	}
}
