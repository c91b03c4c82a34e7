package module;

/**
 * The app's module of the object graph; its providers are the cases of AppComponent.SwitchingProvider.
 */
public final class AppModule {
}
