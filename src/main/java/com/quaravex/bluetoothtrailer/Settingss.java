/*
 * Lets the user pick one of four trailer connector types, stores the pick through AppUtils and
 * then opens ScanningActivity. Each of the four pick methods sets the static pintype code and
 * swaps the visible marker through shownMarker. save refuses with an alert while pintype is still
 * null. The onCkick_ handlers show a borderless dialog with a zoomed-in picture of one connector.
 * onCreate must run first, because it binds every view and loads the animation that dialogView
 * uses.
 */
package com.quaravex.bluetoothtrailer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class Settingss extends Activity implements Animation.AnimationListener {
    public static ImageView fourPinButton;
    public static ImageView sixPinButton;
    public static ImageView sevenPinButton;
    public static ImageView sevenBladePinButton;
    public static ImageView fourPinMarker;
    public static ImageView sixPinMarker;
    public static ImageView sevenPinMarker;
    public static ImageView sevenBladePinMarker;
    // Selection marker currently shown
    public static ImageView shownMarker;
    // Selected connector: "1" 4-pin, "2" 6-pin, "3" 7-pin, "4" 7-pin blade
    public static String pintype;
    /**
     * Loaded once in onCreate and reused by every dialogView call; this activity is its listener,
     * but all three callbacks do nothing.
     */
    Animation animZoomIn;
    AppUtils appUtils;
    /**
     * Points at the picture inside the dialog opened most recently; dialogView reassigns it, so it
     * stays null until the first dialog.
     */
    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settingspage);
        // Built with this activity as context; save uses it to store the chosen connector type.
        this.appUtils = new AppUtils(this);
        // Button ids radobtn1 to radobtn4 and marker ids radobtn1n to radobtn4n follow the same
        // order as the pintype codes "1" to "4".
        fourPinButton = findViewById(R.id.radobtn1);
        sixPinButton = findViewById(R.id.radobtn2);
        sevenPinButton = findViewById(R.id.radobtn3);
        sevenBladePinButton = findViewById(R.id.radobtn4);
        fourPinMarker = findViewById(R.id.radobtn1n);
        sixPinMarker = findViewById(R.id.radobtn2n);
        sevenPinMarker = findViewById(R.id.radobtn3n);
        sevenBladePinMarker = findViewById(R.id.radobtn4n);
        this.animZoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
        this.animZoomIn.setAnimationListener(this);
    }

    /**
     * Example: tapping 4-pin and then 6-pin leaves pintype "2", with fourPinMarker hidden and only
     * sixPinMarker visible.
     */
    public void fourpin(View v) {
        pintype = "1";
        System.out.println("valueeees");
        // The previous marker is hidden before the new one is shown, so at most one is visible. It
        // is null before the first pick. View.INVISIBLE keeps the layout space.
        if (shownMarker != null) {
            shownMarker.setVisibility(View.INVISIBLE);
        }
        fourPinMarker.setVisibility(View.VISIBLE);
        shownMarker = fourPinMarker;
    }

    public void sixpin(View v) {
        pintype = "2";
        System.out.println("valueeees");
        if (shownMarker != null) {
            shownMarker.setVisibility(View.INVISIBLE);
        }
        sixPinMarker.setVisibility(View.VISIBLE);
        shownMarker = sixPinMarker;
    }

    public void sevenpin(View v) {
        pintype = "3";
        if (shownMarker != null) {
            shownMarker.setVisibility(View.INVISIBLE);
        }
        sevenPinMarker.setVisibility(View.VISIBLE);
        shownMarker = sevenPinMarker;
    }

    public void sevenbladepin(View v) {
        pintype = "4";
        System.out.println("valueeees");
        if (shownMarker != null) {
            shownMarker.setVisibility(View.INVISIBLE);
        }
        sevenBladePinMarker.setVisibility(View.VISIBLE);
        shownMarker = sevenBladePinMarker;
    }

    /**
     * With no pick yet, this shows a cancelable error alert and returns without storing anything
     * or leaving the screen.
     */
    public void save(View v) {
        if (pintype == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Please Select any Connector type ").setCancelable(true).setTitle("Error!").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.create().show();
            return;
        }
        // Stored only once a connector was chosen, so an empty save keeps the earlier choice.
        this.appUtils.setConnectionType(pintype);
        // This activity is not finished here, so going back from ScanningActivity returns to this
        // screen.
        startActivity(new Intent(this, ScanningActivity.class));
    }

    /**
     * dialogView must come first, because it creates the dialog and assigns imageView; setting the
     * background before it would hit null or the previous dialog's picture.
     */
    public void onCkick_4pin(View v) {
        dialogView();
        this.imageView.setBackgroundResource(R.drawable.pin4);
    }

    public void onCkick_6pin(View v) {
        dialogView();
        this.imageView.setBackgroundResource(R.drawable.pin6);
    }

    public void onCkick_7pin(View v) {
        dialogView();
        this.imageView.setBackgroundResource(R.drawable.pin7);
    }

    public void onCkick_7pinBlade(View v) {
        dialogView();
        this.imageView.setBackgroundResource(R.drawable.pin_blade7);
    }

    public void dialogView() {
        Dialog dialog = new Dialog(this);
        // The no-title feature has to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pinview);
        // A transparent window background drops the dialog's default frame, so only the pinview
        // layout shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.imageView = dialog.findViewById(R.id.pinimage);
        this.imageView.startAnimation(this.animZoomIn);
        dialog.show();
    }

    /**
     * These three empty callbacks exist only because the class implements
     * Animation.AnimationListener.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
