package app.clock;

/**
 * Implemented by the generated component that BaseFragmentWithViewInjector casts to.
 */
public interface ViewInjector {
   void injectView();
}
