package app.clock;

/**
 * Implemented by the generated component that BaseClock3Fragment casts to.
 */
public interface Clock3FragmentInjector {
   /**
    * Takes no fragment argument, unlike the activity and service inject methods.
    */
   void injectClock3Fragment();
}
