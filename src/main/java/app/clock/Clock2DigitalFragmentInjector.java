package app.clock;

/**
 * Implemented by the generated component that BaseClock2DigitalFragment casts to.
 */
public interface Clock2DigitalFragmentInjector {
   /**
    * Takes no fragment argument, unlike the activity and service inject methods.
    */
   void injectClock2DigitalFragment();
}
