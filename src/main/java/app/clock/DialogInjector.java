package app.clock;

/**
 * Implemented by the generated component that BaseFragmentWithDialogInjector casts to.
 */
public interface DialogInjector {
   void injectDialog();
}
