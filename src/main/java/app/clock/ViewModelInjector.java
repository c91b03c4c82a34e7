package app.clock;

/**
 * Implemented by the generated component that BaseFragmentWithViewModelInjector casts to.
 */
public interface ViewModelInjector {
   void injectViewModel();
}
