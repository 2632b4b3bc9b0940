/*
 * Handles the wsGetNewGift reply for LuckyGameFragment by writing its package-visible fields and
 * ending the wheel animation through wheel.setResult: a gift passes its mapped index and message,
 * and failures pass -1 so the spin listener takes its error path.
 */
package com.mq.myvtg.fragment.lucky;

import android.view.View;

import com.mq.myvtg.api.ApiException;
import com.mq.myvtg.base.BaseFragment;
import com.mq.myvtg.model.lucky.ModelGetNewGift;
import com.mq.myvtg.util.AppUtils;
import com.mylumitel.selfcare.app.R;

class NewGiftCallback extends BaseFragment.ApiErrorCallback {
    final LuckyGameFragment fragment;

    NewGiftCallback(LuckyGameFragment fragment) {
        // ApiErrorCallback is an inner class of BaseFragment, so it is created with the fragment
        // as its enclosing instance.
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    protected void onError(Throwable t) {
        AppUtils.hideLoading();
        // Only an ApiException ends the wheel here and records its code, which the spin listener
        // checks for 2; shakeReady stays false until the listener resets it.
        fragment.shakeReady = false;
        fragment.spinning = false;
        if (t instanceof ApiException) {
            ApiException ae = (ApiException) t;
            fragment.lastErrorCode = ae.getErrorCode();
            fragment.wheel.setResult(-1, "");
        }
    }

    @Override
    public void onResponse(boolean success, Object responseData) {
        fragment.newGift = null;
        if (success && responseData != null) {
            fragment.newGift = (ModelGetNewGift) responseData;
            int turn = fragment.getGiftTurns(fragment.newGift.giftCode);
            fragment.wheel.setResult(turn, fragment.newGift.giftMsg);
            // turnsLeft takes the server's count; a negative count still overwrites it but leaves
            // the counter text unchanged.
            fragment.turnsLeft = fragment.newGift.numOfTurn;
            if (fragment.turnsLeft >= 0) {
                fragment.remainingShakes.setVisibility(View.VISIBLE);
                fragment.remainingShakes.setText(fragment.getString(R.string.lucky_text_view_shake_time, String.valueOf(fragment.turnsLeft)));
            }
        } else {
            // A failed or empty reply frees shaking and stops the sound before ending the wheel
            // with -1.
            fragment.shakeReady = true;
            fragment.spinning = false;
            fragment.stopSound();
            fragment.wheel.setResult(-1, "");
        }
    }
}
