/*
 * Runs one of three actions, chosen by kind. Kinds 0 and 1 turn a web view's horizontal or
 * vertical scroll bar on or off. Any other kind stores the flag in a toggle state and notifies
 * that state's listener only if the value actually changed.
 */
package unnamed;

import expo.modules.webview.DomWebView;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final boolean enabled;

    /**
     * The target's type must match kind: a DomWebView for 0 and 1, and a ToggleHolder otherwise. A
     * mismatch makes the cast in run throw ClassCastException.
     */
    public DispatchRunnable(Object target, boolean enabled, int kind) {
        this.kind = kind;
        this.target = target;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((DomWebView) target).getWebView().setHorizontalScrollBarEnabled(enabled);
                return;
            case 1:
                ((DomWebView) target).getWebView().setVerticalScrollBarEnabled(enabled);
                return;
            default:
                ToggleHolder holder = (ToggleHolder) target;
                // The check runs before the state is mutated.
                StateChecks.check();
                ToggleState dnState = holder.state;
                boolean oldEnabled = dnState.enabled;
                dnState.enabled = enabled;
                // The listener fires only on a real transition; for example, false to true
                // notifies, but setting true again while already true does nothing.
                if (oldEnabled != enabled) {
                    ToggleListener subscription = (ToggleListener) dnState.listener;
                    subscription.onChanged(enabled);
                    return;
                }
                return;
        }
    }
}
