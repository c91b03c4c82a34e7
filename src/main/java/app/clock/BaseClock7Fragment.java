/*
 * Ties a view-binding fragment to Hilt. Each onAttach overload builds a component-aware context
 * wrapper, then casts the lazily created fragment component to the injector and runs injection
 * once. getContext and onGetLayoutInflater supply wrapped contexts, and the wrapper can only be
 * made while attached.
 */
package app.clock;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;
import androidx.viewbinding.ViewBinding;

import dagger.hilt.internal.Preconditions;
import app.di.AppComponentImplBase;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import fragments.BaseViewBindingFragment;

/**
 * Base fragment that attaches a Hilt fragment component and runs member injection once, through
 * Clock7FragmentInjector, for Clock7Fragment.
 */
public abstract class BaseClock7Fragment<B extends ViewBinding> extends BaseViewBindingFragment<B> implements GeneratedComponentManager {
   public ViewComponentManager.FragmentContextWrapper componentContextWrapper;
   public volatile FragmentComponentManager componentManager;
   public final Object componentLock = new Object();
   /**
    * True only if the application's flag set contains Boolean.TRUE, with an empty set giving
    * false; when true, getContext returns the wrapper after detach.
    */
   public boolean hasWrappedContext;
   /**
    * Set before injection so that a second onAttach, through either overload, injects nothing.
    */
   public boolean injected = false;

   @Override
   public final void onAttach(Activity activity) {
      super.onAttach(activity);
      // Throws if the fragment is reattached to a different activity than the one its wrapper was
      // built for; the first attach passes because the wrapper is null.
      Preconditions.checkState(this.componentContextWrapper == null || FragmentComponentManager.findActivity(this.componentContextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
      this.initContextWrapper();
      if (!this.injected) {
         this.injected = true;
         Clock7FragmentInjector injector = (Clock7FragmentInjector)this.generatedComponent();
         Clock7Fragment fragment = (Clock7Fragment)this;
         injector.injectClock7Fragment();
      }

   }

   @Override
   public final void onAttach(Context context) {
      super.onAttach(context);
      this.initContextWrapper();
      if (!this.injected) {
         this.injected = true;
         Clock7FragmentInjector injector = (Clock7FragmentInjector)this.generatedComponent();
         Clock7Fragment fragment = (Clock7Fragment)this;
         injector.injectClock7Fragment();
      }

   }

   @Override
   public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
      LayoutInflater inflater = super.onGetLayoutInflater(bundle);
      return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
   }

   @Override
   public final Object generatedComponent() {
      // The lock is taken only while the manager is null, and the check repeated inside it ensures
      // concurrent first calls share one manager.
      if (this.componentManager == null) {
         synchronized (this.componentLock) {
            if (this.componentManager == null) {
               this.componentManager = new FragmentComponentManager(this);
            }
         }
      }

      return this.componentManager.generatedComponent();
   }

   @Override
   public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
      // Wraps the inherited default factory in Hilt's fragment factory, with the inherited one
      // passed as its delegate.
      return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
   }

   // Creates the context wrapper the first time it is needed.
   public final void initContextWrapper() {
      if (this.componentContextWrapper == null) {
         // Only valid after attach, since the flag lookup below calls through this context without
         // a null check.
         Context context = super.getContext();
         this.componentContextWrapper = (ViewComponentManager.FragmentContextWrapper) FragmentComponentManager.createContextWrapper(context, this);
         this.hasWrappedContext = ((AppComponentImplBase) ((GeneratedComponentManager) super.getContext().getApplicationContext())
               .generatedComponent()).getDisableFragmentGetContextFix().contains(Boolean.TRUE);
      }
   }

   @Override
   public final Context getContext() {
      // Example: detached with the flag false returns null; detached with the flag true returns
      // the wrapper made earlier, since the flag is only set after a wrapper exists; attached
      // creates the wrapper on first use and returns it.
      if (super.getContext() == null && !this.hasWrappedContext) {
         return null;
      }
      this.initContextWrapper();
      return this.componentContextWrapper;
   }
}
