// Stand-in for the Expo modules core's lifecycle event kinds a module definition listens to.
package unnamed;

public enum LifecycleEvent {
    MODULE_CREATE,
    MODULE_DESTROY,
    ACTIVITY_ENTERS_FOREGROUND,
    ACTIVITY_ENTERS_BACKGROUND
}
