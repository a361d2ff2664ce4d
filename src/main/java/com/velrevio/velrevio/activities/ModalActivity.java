/*
 * Shows a share-profile or send-wink fragment as a card over a dimmed background for one profile
 * passed in through start. onCreate reads the profile and the action code, fades the background in
 * and slides the chosen fragment into the card frame; dismissModal runs the reverse animation and
 * then removes the fragment. The fragment field doubles as the "modal is showing" flag, and
 * blocking, once set by a bus event, stops back presses and background taps. ChatDialogEvent posts
 * on the event bus decide whether the screen closes, stays behind a follow-up dialog, or locks.
 */
package com.velrevio.velrevio.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.baseactivities.BaseAppCompatActivity;
import com.velrevio.velrevio.chatengine.models.Chat;
import com.velrevio.velrevio.dialogs.ClickableInfoDialog;
import com.velrevio.velrevio.dialogs.Dialogs;
import com.velrevio.velrevio.engines.ProfileInterface;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.ChatDialogEvent;
import com.velrevio.velrevio.events.payloads.ClearedPayload;
import com.velrevio.velrevio.events.payloads.NoopPayload;
import com.velrevio.velrevio.fragments.BaseFragment;
import com.velrevio.velrevio.swipecards.share.ShareProfileFragment;
import com.velrevio.velrevio.swipecards.wink.SendWinkFragment;
import com.velrevio.velrevio.ui.NavigationUtils;
import com.velrevio.velrevio.ui.ViewUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class ModalActivity extends BaseAppCompatActivity {

    /**
     * Non-null only while a card fragment is attached; hasFragment and dismissModal rely on this
     * to choose between animating out and finishing directly.
     */
    private BaseFragment fragment;

    FrameLayout cardLayout;
    private View backgroundView;
    private ProfileAction modalType;
    private ProfileInterface profile;
    /**
     * Only ever set to true, by a BLOCKING event, so once locked the modal cannot be closed by
     * back or by background taps for the rest of the activity's life.
     */
    private boolean blocking;

    /**
     * The action travels as its integer code and is rebuilt with ProfileAction.fromCode in
     * onCreate.
     */
    public static void start(Activity context, ProfileAction modalType, ProfileInterface profile) {
        Bundle vars = new Bundle();
        vars.putInt("MODAL_TYPE_KEY", modalType.getCode());
        vars.putParcelable("MODAL_PROFILE_KEY", profile);
        NavigationUtils.startActivityWithBundle(context, ModalActivity.class, false, vars);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes precedence over the launch extras when the activity is recreated.
        Bundle vars = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (vars != null) {
            profile = vars.getParcelable("MODAL_PROFILE_KEY");
            modalType = ProfileAction.fromCode(vars.getInt("MODAL_TYPE_KEY"));
        }

        setContentView(R.layout.activity_modal);

        // Views are bound before the validity check because showFragment needs both the card frame
        // and the background view.
        bindViews();

        // A missing profile, or a code that fromCode turns into null, closes the screen without
        // registering on the bus or adding a fragment.
        if (profile == null || modalType == null) {
            finish();
        } else {
            registerEventBus();
            showFragment();
        }

        setStableLayout();
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops bus events from reaching the activity while its views and
        // fragment are being torn down.
        unregisterEventBus();

        removeFragment();
        backgroundView = null;
        if (cardLayout != null) {
            cardLayout.removeAllViewsInLayout();
            cardLayout = null;
        }

        super.onDestroy();
    }

    private void bindViews() {
        cardLayout = (FrameLayout) findViewById(R.id.fl_card_modal);
        backgroundView = findViewById(R.id.v_modal_background);
        // Tapping the dimmed area behaves exactly like the back key, including the blocking check.
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (blocking) return;
        // Listeners are told the modal was cleared before the close animation begins.
        BusProvider.getBus().post(new ClearedPayload());
        dismissModal(false);
    }

    private void showFragment() {
        // The guard keeps a second call from stacking another fragment into the card frame.
        if (!hasFragment()) {
            Bundle args = new Bundle();
            args.putParcelable("profile_interface", profile);

            if (backgroundView != null) {
                // Fades the background to fully opaque over 500 ms, the same duration as the
                // closing animation in dismissModal.
                final ObjectAnimator backgroundFade = ObjectAnimator.ofFloat(backgroundView, "alpha", 1F);
                backgroundFade.setDuration(500);
                backgroundFade.start();
            }

            switch (modalType) {
                case SHARE_PROFILE:
                    fragment = new ShareProfileFragment();
                    break;
                case SEND_WINK:
                    fragment = new SendWinkFragment();
                    break;
            }

            NavigationUtils.replaceFragmentWithAnimation(getSupportFragmentManager(), cardLayout.getId(), fragment, args, R.anim.bottom_to_top_in, R.anim.top_to_bottom_out);
        }
    }

    private void dismissModal(final boolean stayBehind) {
        // With no fragment there is nothing to animate, so the activity just closes.
        if (!hasFragment()) {
            finish();
        } else {
            BusProvider.getBus().post(new NoopPayload());

            AnimatorSet resultSet = new AnimatorSet();
            ArrayList<Animator> animators = new ArrayList<>();
            final ObjectAnimator backgroundFade = ObjectAnimator.ofFloat(backgroundView, "alpha", 0F);
            animators.add(backgroundFade);

            // Slides the card down by its own measured height, e.g. a 600 px tall card ends 600 px
            // below where it started, while the background fades to transparent alongside it.
            Animator cardMove = ObjectAnimator.ofFloat(cardLayout, "translationY", ViewUtils.measureHeight(cardLayout));
            animators.add(cardMove);
            // Captured before the slide so the card can be put back in place once the animation
            // ends, leaving the frame usable if the activity stays alive.
            final float startY = cardLayout.getY();

            resultSet.addListener(new Animator.AnimatorListener() {
                @Override public void onAnimationStart(Animator animation) {}
                @Override public void onAnimationEnd(Animator animation) {
                    removeFragment();
                    // cardLayout may already be null if onDestroy ran before the 500 ms animation
                    // finished.
                    if (cardLayout != null) {
                        cardLayout.removeAllViewsInLayout();
                        cardLayout.setY(startY);
                    }
                    // stayBehind keeps the activity open, with an empty card and transparent
                    // background, so a follow-up dialog can be shown over it.
                    if (!stayBehind) {
                        finish();
                    }
                }
                @Override public void onAnimationCancel(Animator animation) {}
                @Override public void onAnimationRepeat(Animator animation) {}
            });

            resultSet.playTogether(animators);
            resultSet.setDuration(500);
            resultSet.start();
        }
    }

    public void showShareProfileDialog(final Chat chat) {
        // OK opens the home screen on the given chat; the cancel button and a cancel of the dialog
        // itself both close this activity instead.
        final ClickableInfoDialog dialog = Dialogs.createIconMessageDialog(ModalActivity.this, null, getString(R.string.share_profile_modal_toast_message), R.layout.dialog_info_clickable);
        dialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                NavigationUtils.openHomeWithChat(ModalActivity.this, chat.getChatId(), chat.isDatesWorld());
            }
        });
        dialog.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }

    final void removeFragment() {
        if (getSupportFragmentManager() != null && fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(fragment);
            // commitAllowingStateLoss lets the removal go through even after the activity state
            // has been saved, as can happen from onDestroy or a late animation callback.
            transaction.commitAllowingStateLoss();
        }
        // Cleared even when no transaction ran, so hasFragment reports false afterwards.
        fragment = null;
    }

    private boolean hasFragment() {
        return fragment != null;
    }

    @Subscribe
    public void onModalResult(ChatDialogEvent event) {
        switch (event.getAction()) {
            case DISMISS:
                dismissModal(false);
                break;
            // Closes the card but keeps the activity, then shows the share confirmation dialog
            // whose buttons decide between opening the chat and finishing.
            case DIMISS_DELAYED:
                dismissModal(true);
                showShareProfileDialog(event.getChat());
                break;
            case BLOCKING:
                blocking = true;
                break;
        }
    }
}
