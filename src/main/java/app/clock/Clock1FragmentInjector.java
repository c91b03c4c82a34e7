package app.clock;

/**
 * Implemented by the generated component that BaseClock1Fragment casts to.
 */
public interface Clock1FragmentInjector {
   /**
    * Takes no fragment argument, unlike the activity and service inject methods.
    */
   void injectClock1Fragment();
}
