package observer;

import com.apps.just4laughs.models.Ambiences;

/**
 * Implemented by the activity that hosts BackgroundFragment: hears which ambience was tapped.
 */
public interface HomeCallback {
    void onAmbienceSelected(Ambiences ambiences);
}
