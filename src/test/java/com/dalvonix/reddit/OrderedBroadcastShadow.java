package com.dalvonix.reddit;

import android.content.BroadcastReceiver;
import android.content.BroadcastReceiver.PendingResult;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayDeque;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The host's delivery of ordered broadcasts, one at a time per receiver as Android does it.
 * Robolectric 4.18.1 gives a receiver the pending result of an ordered broadcast when the broadcast
 * is sent, not when it is delivered; two ordered broadcasts sent to one receiver before the main
 * looper runs (LoginService's START then SUCCESS) then share the second result, which is finished
 * twice ("Broadcast already finished"). This shadow hands each delivery the result it was sent with,
 * and writes an ordered result into the receiver only when that broadcast is delivered.
 */
@Implements(BroadcastReceiver.class)
public class OrderedBroadcastShadow extends ShadowBroadcastReceiver {

	@RealObject
	BroadcastReceiver real;

	private final ArrayDeque<PendingResult> ordered = new ArrayDeque<PendingResult>();
	private PendingResult plain;

	@Implementation
	protected synchronized void setPendingResult(PendingResult result) {
		if (result != null && isOrdered(result)) {
			ordered.add(result);
		} else {
			plain = result;
			ReflectionHelpers.setField(real, "mPendingResult", result);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
		synchronized (this) {
			PendingResult mine = plain != null ? plain : ordered.poll();
			plain = null;
			if (mine != null) {
				ReflectionHelpers.setField(real, "mPendingResult", mine);
			}
		}
		super.onReceive(context, intent, abort);
	}

	private static boolean isOrdered(PendingResult result) {
		return (Boolean) ReflectionHelpers.getField(result, "mOrderedHint");
	}
}
