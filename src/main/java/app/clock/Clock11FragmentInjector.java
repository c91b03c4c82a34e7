package app.clock;

/**
 * Implemented by the generated component that BaseClock11Fragment casts to.
 */
public interface Clock11FragmentInjector {
   /**
    * Takes no fragment argument, unlike the activity and service inject methods.
    */
   void injectClock11Fragment();
}
