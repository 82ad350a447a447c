/*
 * Wraps an activity class, a context, an extras Bundle and an Intent, and starts that activity
 * when routed. Subclasses fill extras and intent flags in their constructors; extras are merged
 * into the intent only when route(Context) or getIntent() runs, so extras added after construction
 * still arrive. As a Parcelable a route can travel inside another intent's extras, but only the
 * activity class name, extras and transition flag are written, so intent flags and context do not
 * survive the parcel.
 */
package com.garnotix.apetitedice.routing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.garnotix.apetitedice.AApetitActivity;
import com.garnotix.apetitedice.tools.ApiException;

import org.acra.ErrorReporter;

/**
 * This class represents a single Intent
 * @see Intent
 */
public class Route implements Parcelable {
	protected Class<?> activity;
	protected Bundle extras;
	protected Context context;
	protected boolean mBlockTransitions = false;
	
	protected Intent intent;
	
	/**
	 * Built from a ready Intent with no context, so route() without an argument throws
	 * ApiException and the caller must use route(Context).
	 */
	public Route(Intent intent) {
		this.intent = intent;
		this.extras = new Bundle();
	}
	
	public Route(Class<?> activity, Context context) {
		this.activity = activity;
		this.context = context;
		this.extras = new Bundle();
		this.intent = new Intent(context, activity);
	}
	
	/**
	 * Reads in the same order writeToParcel writes; intent and context stay null here, and
	 * route(Context) rebuilds the intent from activity.
	 */
	public Route(Parcel parcel) throws ClassNotFoundException {
		this.activity = Class.forName(parcel.readString());
		this.extras = parcel.readBundle();
		this.mBlockTransitions = parcel.readByte() == 1;
	}

	public void setBlockTransitions(boolean mBlockTransitions) { this.mBlockTransitions = mBlockTransitions; }
	
	/**
	 * Start the activity gotten by the Route object.
	 * @throws ApiException if no context was set for this route
	 */
	public void route() throws ApiException {
		if(this.context == null) {
			throw new ApiException("Context for route was not set.");
		}
		
		this.route(this.context);
	}
	
	/**
	 * Start the activity gotten by the Route object.
	 * @param context context used to start the activity
	 */
	public void route(Context context) {
		if(this.intent == null)
			this.intent = new Intent(context, activity);
		
		if(AApetitActivity.class.isInstance(context)) {
			AApetitActivity activity = (AApetitActivity) context;
			// When the caller's left menu is expanded, "expanded" is set to true; otherwise
			// nothing is added, not false.
			if(activity.getIsLeftMenuExpanded()) {
				extras.putBoolean("expanded", true);
			}

		}
		
		// putExtras copies the bundle's entries into the intent, so routing the same object again
		// merges them again over existing keys.
		this.intent = intent.putExtras(extras);
		
		if(mBlockTransitions)
			this.intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		
		context.startActivity(this.intent);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(activity.getName());
		dest.writeBundle(this.extras);
		dest.writeByte((byte) (this.mBlockTransitions ? 1 : 0));
	}

	/**
	 * Returns null when the stored class name cannot be loaded, after printing the stack trace and
	 * reporting the error through ACRA's ErrorReporter.
	 */
	public static final Creator<Route> CREATOR = new Creator<Route>() {
		public Route createFromParcel(Parcel parcel) {
			try {
				return new Route(parcel);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				ErrorReporter.getInstance().handleException(e);
			}
			
			return null;
		}

		public Route[] newArray(int size) {
			return new Route[size];
		}
	};
	
	public Intent getIntent() {
		this.intent.putExtras(this.extras);
		return this.intent;
	}
}
