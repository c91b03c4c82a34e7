package app.clock;

/**
 * Implemented by the generated component that BaseFragmentWithLoaderInjector casts to.
 */
public interface LoaderInjector {
   void injectLoader();
}
