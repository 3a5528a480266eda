/*
 * Base binding for one schedule episode row, holding the row's views and its view model.
 * DataBinderMapperImpl creates the subclass ScheduleEpisodeRowBinding, which passes the views to
 * the constructor and implements setViewModel. getViewModel returns mViewModel, so it stays null
 * until the subclass sets that field.
 */
package app.ui.schedule;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renvolia.framework.mvvvm.view.AIMHorizontalProgressPanel;
import com.renvolia.framework.mvvvm.view.AIMImageButton;
import com.renvolia.framework.mvvvm.view.AIMImageView;
import com.renvolia.framework.mvvvm.view.AimTextView;
import com.renvolia.templateapp.viewmodel.adapter.schedule.ScheduleEpisodeListItemVM;

/**
 * The binding of layout schedule_episode_item (the adapter's ScheduleEpisodeItemBinding): its views with ids and its
 * viewModel variable.
 */
public abstract class ScheduleEpisodeListItemBindingBase extends ViewDataBinding {
    @NonNull
    public final AIMImageButton imgBtnPlay;
    @NonNull
    public final AIMImageView imgVwArt;
    @NonNull
    public final FrameLayout listDivider;
    /**
     * The same view id is exposed as ResourceIds.lytImageFrame.
     */
    @NonNull
    public final RelativeLayout lytImageFrame;
    @NonNull
    public final LinearLayout lytScheduleRowWrapper;
    @NonNull
    public final AIMHorizontalProgressPanel progPanelShowProgress;
    @NonNull
    public final AimTextView txtVwNowPlaying;
    @NonNull
    public final AimTextView txtVwSubTitle;
    @NonNull
    public final AimTextView txtVwTitle;

    /**
     * Stays null until the subclass writes it; it is protected so that the subclass can.
     */
    @Nullable
    protected ScheduleEpisodeListItemVM mViewModel;

    /**
     * localFieldCount tells ViewDataBinding how many observed slots the subclass keeps. The views
     * arrive already found, and this constructor only stores them.
     */
    protected ScheduleEpisodeListItemBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount,
            AIMImageButton imgBtnPlay, AIMImageView imgVwArt, FrameLayout listDivider, RelativeLayout lytImageFrame,
            LinearLayout lytScheduleRowWrapper, AIMHorizontalProgressPanel progPanelShowProgress,
            AimTextView txtVwNowPlaying, AimTextView txtVwSubTitle, AimTextView txtVwTitle) {
        super(bindingComponent, root, localFieldCount);
        this.imgBtnPlay = imgBtnPlay;
        this.imgVwArt = imgVwArt;
        this.listDivider = listDivider;
        this.lytImageFrame = lytImageFrame;
        this.lytScheduleRowWrapper = lytScheduleRowWrapper;
        this.progPanelShowProgress = progPanelShowProgress;
        this.txtVwNowPlaying = txtVwNowPlaying;
        this.txtVwSubTitle = txtVwSubTitle;
        this.txtVwTitle = txtVwTitle;
    }

    /**
     * Declared here so that code holding the base type can bind a view model, while each subclass
     * decides how it updates the views.
     */
    public abstract void setViewModel(@Nullable ScheduleEpisodeListItemVM viewModel);

    @Nullable
    public ScheduleEpisodeListItemVM getViewModel() {
        // Returns whatever the subclass last stored, which may be null.
        return mViewModel;
    }
}
