package de.ixlano.dataspace.gridquickaction;

import android.content.Context;

import de.ixlano.dataspace.application.SspApp;

/**
 * <p> Simple wrapper - uses the default drawable built by
 * {@link SspApp#buildDefaultDrawable(int)}
 * 
 */
public class SspAction extends QuickActionGridItem {

	/**
	 * Instantiates a new ssp action.
	 *
	 * @param ctx the ctx
	 * @param drawableResId the drawable res id
	 * @param turnOffDrawableChange the turn off drawable change
	 * @param title the title
	 * @param id the id
	 */
	public SspAction(Context ctx, int drawableResId, boolean turnOffDrawableChange, String title, int id) {
		// ctx is unused here and in the next constructor. The drawable always comes from
		// SspApp.buildDefaultDrawable, with turnOffDrawableChange passed through.
		super(SspApp.buildDefaultDrawable(drawableResId, turnOffDrawableChange), title, id);
	}
	
	/**
	 * Instantiates a new ssp action.
	 *
	 * @param ctx the ctx
	 * @param drawableResId the drawable res id
	 * @param title the title
	 * @param id the id
	 */
	public SspAction(Context ctx, int drawableResId, String title, int id) {
		super(SspApp.buildDefaultDrawable(drawableResId), title, id);
	}
	
	/**
	 * Instantiates a new ssp action.
	 *
	 * @param ctx the ctx
	 * @param drawableResId the drawable res id
	 * @param titleResId the title res id
	 * @param id the id
	 */
	public SspAction(Context ctx, int drawableResId, int titleResId, int id) {
		// Only this constructor uses ctx, to resolve the title resource.
		super(ctx, SspApp.buildDefaultDrawable(drawableResId), titleResId, id);
	}
}
