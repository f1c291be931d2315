/*
 * Installs a composable content function as an activity's content view. setComposeContent looks at
 * the first child of the android.R.id.content container. If that child is already a T_2, only its
 * parent composition context and content are replaced. Otherwise a new T_2 is created and filled,
 * the activity is registered on the decor view through setViewTreeOwners, and only then is the
 * view set as the content view.
 */
package app.compose;

import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.activity.ComponentActivity;
import androidx.compose.ui.platform.T_2;
import androidx.lifecycle.N_2;
import androidx.lifecycle.O_2;

import composition.CompositionContext;

import functions.ContentFunction;

import viewtree.ViewTreeOwner;

public abstract class ComposeSetup {
    /**
     * -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the new view wraps its content in both width
     * and height.
     */
    private static final ViewGroup.LayoutParams wrapContentParams = new ViewGroup.LayoutParams(-2, -2);

    /**
     * Each owner is set only when the lookup on the decor view returns null, so owners that are
     * already attached are kept and repeat calls change nothing.
     */
    private static final void setViewTreeOwners(ComponentActivity componentActivity) {
        Window window = componentActivity.getWindow();
        View view = window.getDecorView();
        if (N_2.a(view) == null) {
            N_2.b(view, componentActivity);
        }
        if (O_2.a(view) == null) {
            O_2.b(view, componentActivity);
        }
        if (ViewTreeOwner.find(view) == null) {
            ViewTreeOwner.set(view, componentActivity);
        }
    }

    public static void setComposeContent$default(ComponentActivity componentActivity, CompositionContext compositionContext, ContentFunction contentFunction, int i, Object obj) {
        // Bit 0 of i marks compositionContext as omitted: i = 1 forces null and i = 0 keeps the
        // passed value; obj is ignored.
        if ((i & 1) != 0) {
            compositionContext = null;
        }
        setComposeContent(componentActivity, compositionContext, contentFunction);
    }

    public static final void setComposeContent(ComponentActivity componentActivity, CompositionContext compositionContext, ContentFunction contentFunction) {
        Window window = componentActivity.getWindow();
        ViewGroup viewGroup = (ViewGroup) window.getDecorView().findViewById(android.R.id.content);
        View view = viewGroup.getChildAt(0);
        // Reuse the compose view already set as content, if any
        T_2 composeView = null;
        if (view instanceof T_2) {
            composeView = (T_2) view;
        }
        if (composeView == null) {
            // On this path the owners are registered before setContentView, so they are already on
            // the decor view when the new view joins it.
            composeView = new T_2(componentActivity, null, 0, 6, null);
            composeView.setParentCompositionContext(compositionContext);
            composeView.setContent(contentFunction);
            setViewTreeOwners(componentActivity);
            componentActivity.setContentView(composeView, wrapContentParams);
            return;
        }
        composeView.setParentCompositionContext(compositionContext);
        composeView.setContent(contentFunction);
    }
}
