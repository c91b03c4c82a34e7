package app.clock;

/**
 * Implemented by the generated component that BaseFragmentWithPreferenceInjector casts to.
 */
public interface PreferenceInjector {
   void injectPreference();
}
