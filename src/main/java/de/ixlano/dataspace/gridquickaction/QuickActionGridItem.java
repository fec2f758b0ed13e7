package de.ixlano.dataspace.gridquickaction;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * An item of a quick action grid: drawable, title and id.
 */
public class QuickActionGridItem {

	/** The view. */
	public WeakReference<View> mView;
	
	/** The id. */
	public int id = -2;

	/** The m drawable. */
	public Drawable mDrawable;
	
	/** The m title. */
	public CharSequence mTitle;		
	
	/**
	 * Instantiates a new action item.
	 *
	 * @param ctx the ctx
	 * @param drawableResId the drawable res id
	 * @param titleResId the title res id
	 * @param itemId the id
	 */
	public QuickActionGridItem(Context ctx, int drawableResId, int titleResId, int itemId) {
		// The drawable and title are resolved once, here. The first three constructors need a
		// Context; the last takes everything as given.
		this.mDrawable = ctx.getResources().getDrawable(drawableResId);
		this.mTitle = ctx.getResources().getString(titleResId);
		// Every constructor overwrites the default id of -2.
		this.id = itemId;
	}
	
	/**
	 * Instantiates a new action item.
	 *
	 * @param ctx the ctx
	 * @param drawable the drawable
	 * @param titleResId the title res id
	 * @param itemId the id
	 */
	public QuickActionGridItem(Context ctx, Drawable drawable, int titleResId, int itemId) {
		this.mDrawable = drawable;
		this.mTitle = ctx.getResources().getString(titleResId);
		this.id = itemId;	
	}	
	
	/**
	 * Instantiates a new action item.
	 *
	 * @param ctx the ctx
	 * @param drawableResId the drawable res id
	 * @param title the title
	 * @param itemId the id
	 */
	public QuickActionGridItem(Context ctx, int drawableResId, CharSequence title, int itemId) {
		this.mDrawable = ctx.getResources().getDrawable(drawableResId);
		this.mTitle = title;
		this.id = itemId;		
	}
	
	/**
	 * Instantiates a new action item.
	 *
	 * @param drawable the drawable
	 * @param title the title
	 * @param itemId the id
	 */
	public QuickActionGridItem(Drawable drawable, CharSequence title, int itemId) {
		// Drawable and title are stored as passed. A null drawable shows no icon in the grid.
		this.mDrawable = drawable;
		this.mTitle = title;	
		this.id = itemId;
	}
}
