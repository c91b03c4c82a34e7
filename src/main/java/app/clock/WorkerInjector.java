package app.clock;

/**
 * Implemented by the generated component that BaseFragmentWithWorkerInjector casts to.
 */
public interface WorkerInjector {
   void injectWorker();
}
