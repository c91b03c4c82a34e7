/*
 * Adapts a single callback to a LiveData Observer. An integer kind picks one of five branches, and
 * each branch reads a static int from a different class before forwarding the observed value
 * unchanged to the callback.
 */
package app.clock;

import androidx.lifecycle.Observer;

import com.prilavex.musicclock.ui.widgetconfig.WidgetConfig2DigitalActivity;
import com.prilavex.musicclock.ui.widgetconfig.WidgetConfig7Activity;

import functional.Transform;
import reflect.Intrinsics;

public final class ObserverDispatcher implements Observer {
   public final int kind;
   public final Transform callback;

   /**
    * Arguments come callback first, kind second, and kind is not range-checked.
    */
   public ObserverDispatcher(Transform callback, int kind) {
      this.kind = kind;
      this.callback = callback;
   }

   /**
    * The value is passed through as is, null included, and no branch inspects it.
    */
   @Override
   public final void onChanged(Object value) {
      // Each kind belongs to one owner class; its static field is read before the callback runs.
      switch (this.kind) {
         case 0: {
            int trigger = Clock0Fragment.classInitTrigger;
            Intrinsics.checkNotNullParameter(this.callback, "$tmp0");
            this.callback.invoke(value);
            break;
         }
         case 1: {
            int trigger = Clock3Fragment.classInitTrigger;
            Intrinsics.checkNotNullParameter(this.callback, "$tmp0");
            this.callback.invoke(value);
            break;
         }
         case 2: {
            int trigger = Clock8Fragment.classInitTrigger;
            Intrinsics.checkNotNullParameter(this.callback, "$tmp0");
            this.callback.invoke(value);
            break;
         }
         case 3: {
            int trigger = WidgetConfig2DigitalActivity.classInitTrigger;
            Intrinsics.checkNotNullParameter(this.callback, "$tmp0");
            this.callback.invoke(value);
            break;
         }
         // Any kind other than 0 to 3, negatives included, lands here; for example, kind 4 or 9
         // reads WidgetConfig7Activity's field.
         default: {
            int trigger = WidgetConfig7Activity.classInitTrigger;
            Intrinsics.checkNotNullParameter(this.callback, "$tmp0");
            this.callback.invoke(value);
            break;
         }
      }

   }
}
