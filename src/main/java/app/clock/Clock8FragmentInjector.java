package app.clock;

/**
 * Implemented by the generated component that BaseClock8Fragment casts to.
 */
public interface Clock8FragmentInjector {
   /**
    * Runs at most once per fragment, behind BaseClock8Fragment's injected flag.
    */
   void injectClock8Fragment();
}
