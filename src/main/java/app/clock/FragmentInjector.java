package app.clock;

/**
 * Implemented by the generated component that BaseFragmentWithFragmentInjector casts to.
 */
public interface FragmentInjector {
   void injectFragment();
}
