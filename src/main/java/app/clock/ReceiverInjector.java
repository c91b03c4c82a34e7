package app.clock;

/**
 * Implemented by the generated component that BaseFragmentWithReceiverInjector casts to.
 */
public interface ReceiverInjector {
   void injectReceiver();
}
