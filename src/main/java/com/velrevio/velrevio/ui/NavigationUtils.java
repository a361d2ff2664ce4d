/*
 * Central helpers for moving between screens. Fragment helpers place BaseFragment instances into a
 * container view, R.id.container unless another id is given, tag them with getName() and commit
 * with commitAllowingStateLoss. Activity helpers form a chain in which each adds one default and
 * ends in startActivityWithTransition, which builds the intent, picks a plain start or a start for
 * result, applies the transition and optionally finishes the caller. The finish helpers set an
 * optional result first, and openHomeWithChat and openDiscoveryHome build multi-activity task
 * stacks that select a MainActivity tab.
 */
package com.velrevio.velrevio.ui;

import android.app.Activity;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.velrevio.velrevio.Velrevio;
import com.velrevio.velrevio.R;
import com.velrevio.velrevio.activities.MainActivity;
import com.velrevio.velrevio.chatengine.activities.ChatActivity;
import com.velrevio.velrevio.fragments.BaseFragment;

public class NavigationUtils {

    /**
     * Adds on top of the container instead of replacing, so the previous fragment stays
     * underneath, and the unnamed back stack entry lets back undo the add. commitAllowingStateLoss
     * avoids the exception a normal commit throws after the activity has saved its state, at the
     * cost that the change can be lost if the activity is restored.
     */
    public static void addFragment(FragmentManager fragmentManager, BaseFragment fragment, Bundle args) {
        if (fragment != null && fragmentManager != null) {
            if (args != null) {
                fragment.setArguments(args);
            }
            fragmentManager
                    .beginTransaction()
                    .add(R.id.container, fragment, fragment.getName())
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Shared body of the replace helpers. A container id of 0 or below falls back to
     * R.id.container, and animations are set only when at least one of the two ids is non-zero.
     */
    private static void replaceFragmentInternal(FragmentManager fragmentManager, BaseFragment fragment, Bundle arguments, int fragmentContainerResId, boolean addToStack, int animationIn, int animationOut) {
        if (fragment != null) {
            if (fragmentContainerResId <= 0) {
                fragmentContainerResId = R.id.container;
            }
            if (arguments != null) {
                fragment.setArguments(arguments);
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (animationIn != 0 || animationOut != 0) {
                transaction.setCustomAnimations(animationIn, animationOut);
            }
            transaction.replace(fragmentContainerResId, fragment, fragment.getName());
            if (addToStack) {
                transaction.addToBackStack(fragment.getName());
            }
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Replace with no animations.
     */
    private static void showFragment(FragmentManager fragmentManager, BaseFragment fragment, Bundle arguments, int fragmentContainerResId, boolean addToStack) {
        replaceFragmentInternal(fragmentManager, fragment, arguments, fragmentContainerResId, addToStack, 0, 0);
    }

    /**
     * Removes the instance and runs that removal at once with executePendingTransactions, so the
     * instance is no longer added when the second transaction places it into fragmentLayoutId
     * under tag. Neither transaction goes on the back stack.
     */
    public static void replaceFragment(FragmentManager fragmentManager, int fragmentLayoutId, BaseFragment fragment, String tag) {
        if (fragmentManager != null && fragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(fragment).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
            FragmentTransaction replaceTransaction = fragmentManager.beginTransaction();
            replaceTransaction.replace(fragmentLayoutId, fragment, tag).commitAllowingStateLoss();
        }
    }

    /**
     * Nothing is added to the back stack.
     */
    public static void replaceFragmentWithAnimation(FragmentManager fragmentManager, int fragmentObjectResId, BaseFragment fragment, Bundle arguments, int animationIn, int animationOut) {
        replaceFragmentInternal(fragmentManager, fragment, arguments, fragmentObjectResId, false, animationIn, animationOut);
    }

    /**
     * Performs a replace in R.id.container, not an add, with no back stack entry.
     */
    public static void addFragmentWithAnimation(FragmentManager fragmentManager, BaseFragment fragment, Bundle arguments, int animationIn, int animationOut) {
        replaceFragmentInternal(fragmentManager, fragment, arguments, R.id.container, false, animationIn, animationOut);
    }

    public static void pushFragmentByName(FragmentActivity activity, FragmentManager fragmentManager, String fragmentName) {
        pushFragmentByNameWithBundle(activity, fragmentManager, fragmentName, null);
    }

    /**
     * Creates the fragment by class name through Fragment.instantiate, which uses its public
     * no-argument constructor; if instantiation fails nothing is shown. The fragment goes onto the
     * back stack so popFragment can return from it. A null activity or an empty class name does
     * nothing.
     */
    private static void pushFragmentByNameWithBundle(FragmentActivity activity, FragmentManager fragmentManager, String fragmentClassName, Bundle args) {
        if (activity != null && !StringUtils.isEmpty(fragmentClassName)) {
            BaseFragment fragment;
            try {
                fragment = (BaseFragment) Fragment.instantiate(activity, fragmentClassName);
            } catch (Fragment.InstantiationException e) {
                return;
            }
            showFragment(fragmentManager, fragment, args, R.id.container, true);
        }
    }

    /**
     * With more than one entry it pops synchronously; with one or none it finishes the activity
     * instead, so this method does not pop the last entry and leave an empty container.
     */
    public static void popFragment(FragmentActivity activity, FragmentManager fragmentManager) {
        if (getBackStackCount(fragmentManager) > 1) {
            fragmentManager.popBackStackImmediate();
        } else {
            activity.finish();
        }
    }

    public static int getBackStackCount(FragmentManager fragmentManager) {
        return fragmentManager.getBackStackEntryCount();
    }

    public static void startActivity(Activity from, Class to) {
        startActivityAndFinish(from, to, false);
    }

    public static void startActivityAndFinish(Activity from, Class to, boolean finish) {
        startActivityWithBundle(from, to, finish, null);
    }

    public static void startActivityWithBundle(Activity from, Class to, boolean finish, Bundle args) {
        startActivityForResultWithBundle(from, to, finish, args, 0);
    }

    public static void startActivityForResultWithBundle(Activity from, Class to, boolean finish, Bundle args, int requestCode) {
        startActivityWithTransition(from, to, finish, args, requestCode, 0, 0);
    }

    /**
     * A requestCode above 0 starts for result, so 0 or a negative code gives a plain start and no
     * onActivityResult callback. The intent is built on the application context, which only
     * supplies the package for the component. overridePendingTransition runs right after the start
     * so it applies to this launch, and 0 means no animation; finish runs last, after the new
     * activity is launched.
     */
    public static void startActivityWithTransition(Activity from, Class to, boolean finish, Bundle args, int requestCode, int animationIn, int animationOut) {
        if (from != null) {
            Context context = from.getApplicationContext();
            if (context != null && to != null) {
                Intent activityIntent = new Intent(context, to);
                if (args != null) {
                    activityIntent.putExtras(args);
                }
                if (requestCode > 0) {
                    from.startActivityForResult(activityIntent, requestCode);
                } else {
                    from.startActivity(activityIntent);
                }
                from.overridePendingTransition(animationIn, animationOut);
                if (finish) {
                    from.finish();
                }
            }
        }
    }

    /**
     * Slides the new activity in with right_to_left_in; the old one gets no exit animation.
     */
    public static void startActivityWithSlideIn(Activity from, Class to, boolean finish, Bundle args) {
        startActivityWithTransition(from, to, finish, args, 0, R.anim.right_to_left_in,0);
    }

    /**
     * Passes the fragment class name under the fragment_instance_class_name extra, for the target
     * activity to read.
     */
    public static void startActivityWithFragmentName(Activity context, Class activity, String fragmentClassName) {
        Bundle args = new Bundle();
        args.putString("fragment_instance_class_name", fragmentClassName);
        startActivityWithTransition(context, activity, false, args, 0, R.anim.right_to_left_in,0);
    }

    /**
     * Uses right_to_left_in as both the enter and the exit animation; with a requestCode of 0 or
     * below this becomes a plain start.
     */
    public static void startActivityForResult(Activity from, Class to, int requestCode, Bundle args) {
        startActivityWithTransition(from, to, false, args, requestCode, R.anim.right_to_left_in, R.anim.right_to_left_in);
    }

    /**
     * With more than one back stack entry it pops through popFragment; otherwise it calls
     * finishActivity, which, unlike popFragment's own finish, also plays the left_to_right_out
     * exit animation.
     */
    public static void popFragmentOrFinish(FragmentActivity activity, FragmentManager fragmentManager) {
        if (getBackStackCount(fragmentManager) > 1) {
            popFragment(activity, fragmentManager);
        } else {
            finishActivity(activity);
        }
    }

    public static void finishActivity(Activity activity) {
        finishActivityWithResult(activity, 0, null);
    }

    /**
     * Sets no result; only the transition animations come from the caller.
     */
    public static void finishActivityWithResultCode(Activity activity, int animationIn, int animationOut) {
        finishActivityWithResultAndTransition(activity, 0, null, animationIn, animationOut);
    }

    /**
     * The value named requestCode becomes the result code given to setResult, and no result is set
     * when intent is null. overridePendingTransition is called after finish so the closing
     * activity slides out with left_to_right_out.
     */
    public static void finishActivityWithResult(Activity activity, int requestCode, Intent intent) {
        if (activity != null) {
            if (intent != null) {
                activity.setResult(requestCode, intent);
            }
            activity.finish();
            activity.overridePendingTransition(0, R.anim.left_to_right_out);
        }
    }

    public static void finishActivityWithResultAndTransition(Activity activity, int requestCode, Intent intent, int animationIn, int animationOut) {
        if (activity != null) {
            if (intent != null) {
                activity.setResult(requestCode, intent);
            }
            activity.finish();
            activity.overridePendingTransition(animationIn, animationOut);
        }
    }

    /**
     * Passes 0 for both animations, so no custom transition plays.
     */
    public static void startActivityForResultWithSlideIn(Activity from, Class to, int requestCode, Bundle args) {
        startActivityForResultWithTransition(from, to, requestCode, args, 0,0);
    }

    /**
     * Unlike startActivityWithTransition, every requestCode goes to startActivityForResult,
     * including 0, which is then returned to onActivityResult.
     */
    public static void startActivityForResultWithTransition(Activity from, Class to, int requestCode, Bundle args, int animationIn, int animationOut) {
        Context context = from.getApplicationContext();
        Intent activityIntent = new Intent(context, to);
        if (args != null) {
            activityIntent.putExtras(args);
        }
        from.startActivityForResult(activityIntent, requestCode);
        from.overridePendingTransition(animationIn, animationOut);
    }

    public static void openHomeWithChat(Context context, String chatId, boolean isGroupChat) {
        if (context != null) {
            // Group chats open on the CHATS tab and one-to-one chats on FRIENDS; these are the
            // names UiUtils.isChatsTab and isFriendsTab test for.
            String tab = isGroupChat ? "CHATS" : "FRIENDS";

            Intent mainActivityIntent = new Intent(context, MainActivity.class);
            mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mainActivityIntent.putExtra("selected_current_tab", tab);

            Intent chatIntent = new Intent(context, ChatActivity.class);
            chatIntent.putExtra("chat_id", chatId);

            // MainActivity goes below ChatActivity in the new stack, so pressing back in the chat
            // lands on the selected tab.
            startActivitiesWithStack(context, mainActivityIntent, chatIntent);
        }
    }

    public static void openDiscoveryHome(Context context) {
        if (context != null) {
            Intent mainActivityIntent = new Intent(context, MainActivity.class);
            mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mainActivityIntent.putExtra("selected_current_tab", "DISCOVERY");

            startActivitiesWithStack(context, mainActivityIntent);
        }
    }

    /**
     * Intents are added in order, so the last one ends on top. The stack is built on the
     * application context; the context argument is only checked for null.
     */
    private static void startActivitiesWithStack(Context context, Intent... intents) {
        if (context != null && intents != null && intents.length != 0) {
            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(Velrevio.getAppContext());
            for (Intent stackIntent : intents) {
                taskStackBuilder.addNextIntent(stackIntent);
            }
            taskStackBuilder.startActivities();
        }
    }

}
