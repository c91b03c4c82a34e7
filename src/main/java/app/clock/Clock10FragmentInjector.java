package app.clock;

/**
 * Implemented by the generated component that BaseClock10Fragment casts to.
 */
public interface Clock10FragmentInjector {
   /**
    * Takes no fragment argument, unlike the activity and service inject methods.
    */
   void injectClock10Fragment();
}
