package app.clock;

/**
 * Implemented by the generated component that BaseFragmentWithActivityInjector casts to.
 */
public interface ActivityInjector {
   void injectActivity();
}
