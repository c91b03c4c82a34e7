package app.clock;

/**
 * Implemented by the generated component that BaseClock7Fragment casts to.
 */
public interface Clock7FragmentInjector {
   /**
    * Runs at most once per fragment, behind BaseClock7Fragment's injected flag.
    */
   void injectClock7Fragment();
}
