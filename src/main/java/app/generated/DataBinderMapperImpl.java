/*
 * Maps a layout id to the binding that wraps an inflated view of it. Only schedule_episode_item
 * has one here, bound as ScheduleEpisodeRowBinding.
 */
package app.generated;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.ui.schedule.ScheduleEpisodeRowBinding;

/**
 * The app's binding layouts and their bindings.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == com.renvolia.templateapp.R.layout.schedule_episode_item) {
            return new ScheduleEpisodeRowBinding(bindingComponent, view);
        }
        // Any other layout id gets null, meaning this mapper has no binding for it.
        return null;
    }
}
