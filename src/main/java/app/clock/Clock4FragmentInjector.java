package app.clock;

/**
 * Implemented by the generated component that BaseClock4Fragment casts to.
 */
public interface Clock4FragmentInjector {
   /**
    * Takes no fragment argument, unlike the activity and service inject methods.
    */
   void injectClock4Fragment();
}
