package app.clock;

/**
 * Implemented by the generated component that BaseClock6Fragment casts to.
 */
public interface Clock6FragmentInjector {
   /**
    * Runs at most once per fragment, behind BaseClock6Fragment's injected flag.
    */
   void injectClock6Fragment();
}
