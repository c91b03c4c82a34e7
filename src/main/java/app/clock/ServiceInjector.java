package app.clock;

/**
 * Implemented by the generated component that BaseFragmentWithServiceInjector casts to.
 */
public interface ServiceInjector {
   void injectService();
}
