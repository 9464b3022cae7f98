/*
 * Counts down the wait before the SMS code may be resent, showing the remaining seconds in
 * resendText and re-enabling resendCard once the full time has passed.
 */
package com.alrorio;

import android.os.CountDownTimer;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

public class ResendCountDownTimer extends CountDownTimer {

    private TextView resendText;
    private CardView resendCard;

    private int secondsLeft = 60;

    public ResendCountDownTimer(long millisInFuture, long countDownInterval, TextView resendText, CardView resendCard) {
        super(millisInFuture, countDownInterval);
        this.resendText = resendText;
        this.resendCard = resendCard;
    }

    @Override
    public void onFinish() {
        // called when the full millisInFuture has elapsed
        resendText.setText("Renvoyer");
        secondsLeft = 0;
        resendCard.setEnabled(true);
        resendCard.setVisibility(CardView.VISIBLE);    }

    @Override
    public void onTick(long millisUntilFinished) {
        // secondsLeft starts at 60 and drops by one per tick, so the first tick shows 59; the
        // guard stops it at 0.
        if (secondsLeft > 0 ) {
            this.secondsLeft--;
            resendText.setText("Renvoyer le code dans: " + this.secondsLeft);
        }
    }
}
