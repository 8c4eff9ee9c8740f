/*
 * Binds a temperature and humidity settings layout: four StringScrollPicker widgets for high and
 * low temperature and humidity, temperature, humidity and volume rows with titles, a unit tip, an
 * arrow image, one SwitchCompat and an embedded navigation bar. inflate builds the view tree and
 * bind looks up sixteen children in a fixed order, creating the binding only if every one is
 * found. The first missing ID ends the chain and is reported by name through a
 * NullPointerException.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.belvivik.android.store.R;
import com.belvivik.android.store.widget.StringScrollPicker;

import androidx.viewbinding.ViewBindings;

public final class TempHumiditySettingBinding {
    public final ImageView arrowIv;
    /**
     * The four pickers come from high_hum, high_temp, low_hum and low_temp; a view of another type
     * under these IDs fails the StringScrollPicker cast in bind.
     */
    public final StringScrollPicker highHum;
    public final StringScrollPicker highTemp;
    public final ConstraintLayout humidityItem;
    public final TextView humidityTitle;
    public final StringScrollPicker lowHum;
    public final StringScrollPicker lowTemp;
    /**
     * A nested binding built from the view under navigation_bar, so the bar's buttons and title
     * are reached through its fields.
     */
    public final NavigationBarBinding navigationBar;
    public final ConstraintLayout root;
    public final TextView switchTitle;
    public final ConstraintLayout temperatureItem;
    /**
     * A ConstraintLayout looked up under temperature_switch, not a switch widget; the only
     * SwitchCompat in this binding is volumeSwitch.
     */
    public final ConstraintLayout temperatureSwitch;
    public final TextView temperatureTitle;
    public final TextView unitTip;
    public final ConstraintLayout volumeItem;
    /**
     * Looked up under R.id.volumeSw.
     */
    public final SwitchCompat volumeSwitch;
    public final TextView volumeTitle;

    /**
     * Root comes first, then children in bind's lookup order; several parameter names keep the
     * underscore IDs such as arrow_iv, high_hum and unit_tip while fields are camelCase. With four
     * StringScrollPicker, four ConstraintLayout and five TextView parameters, a swapped argument
     * compiles but binds the wrong view.
     */
    public TempHumiditySettingBinding(ConstraintLayout root, ImageView arrow_iv, StringScrollPicker high_hum, StringScrollPicker high_temp, ConstraintLayout humidityItem, TextView humidityTitle, StringScrollPicker low_hum, StringScrollPicker low_temp, NavigationBarBinding navigationBar, TextView switchTitle, ConstraintLayout temperatureItem, ConstraintLayout temperatureSwitch, TextView temperatureTitle, TextView unit_tip, ConstraintLayout volumeItem, SwitchCompat volumeSwitch, TextView volumeTitle) {
        this.root = root;
        this.arrowIv = arrow_iv;
        this.highHum = high_hum;
        this.highTemp = high_temp;
        this.humidityItem = humidityItem;
        this.humidityTitle = humidityTitle;
        this.lowHum = low_hum;
        this.lowTemp = low_temp;
        this.navigationBar = navigationBar;
        this.switchTitle = switchTitle;
        this.temperatureItem = temperatureItem;
        this.temperatureSwitch = temperatureSwitch;
        this.temperatureTitle = temperatureTitle;
        this.unitTip = unit_tip;
        this.volumeItem = volumeItem;
        this.volumeSwitch = volumeSwitch;
        this.volumeTitle = volumeTitle;
    }

    public ConstraintLayout getRoot() {
        return this.root;
    }

    public static TempHumiditySettingBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so parent only provides layout params; attachToParent true
        // with a null parent fails at addView.
        View root = inflater.inflate(R.layout.fragment_setting_temhum, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any attaching, so a missing child throws while the root may already be
        // inside parent.
        return bind(root);
    }

    /**
     * rootView must be a ConstraintLayout and each child the type it is cast to below, otherwise a
     * ClassCastException replaces the missing-view message.
     */
    public static TempHumiditySettingBinding bind(View rootView) {
        // id records the most recent lookup so the code after the nested ifs can name the first
        // view not found.
        int id = R.id.arrow_iv;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (imageView != null) {
            id = R.id.high_hum;
            StringScrollPicker stringScrollPicker = (StringScrollPicker) ViewBindings.findChildViewById(rootView, id);
            if (stringScrollPicker != null) {
                id = R.id.high_temp;
                StringScrollPicker stringScrollPicker2 = (StringScrollPicker) ViewBindings.findChildViewById(rootView, id);
                if (stringScrollPicker2 != null) {
                    id = R.id.humidity_item;
                    ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                    if (constraintLayout != null) {
                        id = R.id.humidity_title;
                        TextView textView = (TextView) ViewBindings.findChildViewById(rootView, id);
                        if (textView != null) {
                            id = R.id.low_hum;
                            StringScrollPicker stringScrollPicker3 = (StringScrollPicker) ViewBindings.findChildViewById(rootView, id);
                            if (stringScrollPicker3 != null) {
                                id = R.id.low_temp;
                                StringScrollPicker stringScrollPicker4 = (StringScrollPicker) ViewBindings.findChildViewById(rootView, id);
                                if (stringScrollPicker4 != null) {
                                    id = R.id.navigation_bar;
                                    // Kept as a plain View and wrapped by
                                    // NavigationBarBinding.bind, which checks the bar's own
                                    // children and may throw naming one of those IDs instead of
                                    // navigation_bar.
                                    View navigationBar = ViewBindings.findChildViewById(rootView, id);
                                    if (navigationBar != null) {
                                        NavigationBarBinding viewBinding = NavigationBarBinding.bind(navigationBar);
                                        id = R.id.switch_title;
                                        TextView textView2 = (TextView) ViewBindings.findChildViewById(rootView, id);
                                        if (textView2 != null) {
                                            id = R.id.temperature_item;
                                            ConstraintLayout constraintLayout2 = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                                            if (constraintLayout2 != null) {
                                                id = R.id.temperature_switch;
                                                // Cast to ConstraintLayout, so the view under
                                                // temperature_switch must be a layout container
                                                // rather than a switch widget.
                                                ConstraintLayout constraintLayout3 = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                                                if (constraintLayout3 != null) {
                                                    id = R.id.temperature_title;
                                                    TextView textView3 = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                    if (textView3 != null) {
                                                        id = R.id.unit_tip;
                                                        TextView textView4 = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                        if (textView4 != null) {
                                                            id = R.id.volumeItem;
                                                            ConstraintLayout constraintLayout4 = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                                                            if (constraintLayout4 != null) {
                                                                // Example: with volumeSw absent, the fourteen
                                                                // lookups before it succeed, this one returns null
                                                                // and the exception names volumeSw; volume_title is
                                                                // never reached.
                                                                id = R.id.volumeSw;
                                                                SwitchCompat switchCompat = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
                                                                if (switchCompat != null) {
                                                                    id = R.id.volume_title;
                                                                    TextView textView5 = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                    if (textView5 != null) {
                                                                        // Only reached when all sixteen lookups returned
                                                                        // views; arguments follow the constructor's
                                                                        // parameter order exactly.
                                                                        return new TempHumiditySettingBinding((ConstraintLayout) rootView, imageView, stringScrollPicker, stringScrollPicker2, constraintLayout, textView, stringScrollPicker3, stringScrollPicker4, viewBinding, textView2, constraintLayout2, constraintLayout3, textView3, textView4, constraintLayout4, switchCompat, textView5);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric id into a name of the form package:type/entry for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing instead of returning null means the result of bind needs no null check.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
