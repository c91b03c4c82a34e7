package app.clock;

/**
 * Implemented by the generated component that BaseClock5Fragment casts to.
 */
public interface Clock5FragmentInjector {
   /**
    * Takes no fragment argument, unlike the activity and service inject methods.
    */
   void injectClock5Fragment();
}
