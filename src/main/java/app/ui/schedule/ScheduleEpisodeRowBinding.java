/*
 * Binds one schedule row's views to a ScheduleEpisodeListItemVM and to its style, strings, episode
 * and player state. setViewModel, invalidateAll and the two LiveData change callbacks each set
 * bits in mDirtyFlags and request a rebind. executeBindings then takes and clears those bits under
 * the lock, derives further bits from the episode and playback state, and writes only the view
 * values whose source bits are set. The two click listeners route back into
 * _internalCallbackOnClick, which either selects the episode or toggles playback. Player state and
 * progress are observed as LiveData in local slots 0 and 1, which onFieldChange matches.
 */
package app.ui.schedule;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.renvolia.templateapp.core.languages.Languages;
import com.renvolia.templateapp.core.schedule.Episode;
import com.renvolia.templateapp.core.styles.Styles;
import com.renvolia.templateapp.viewmodel.adapter.schedule.ScheduleEpisodeListItemVM;
import com.renvolia.templateapp.viewmodel.adapter.schedule.ScheduleEpisodeVM;

import app.generated.BindingVariables;
import app.generated.ResourceIds;
import playback.PlayerEvent;
import app.ui.binding.IconColorBindingAdapter;
import app.ui.binding.ProgressBindingAdapter;
import app.ui.binding.TextSizeBindingAdapter;
import app.ui.color.ColorBindingAdapter;
import app.ui.image.ImageUrlBindingAdapter;
import app.ui.text.TextBindingAdapter;
import app.ui.theme.PrimaryColor;
import utils.ViewUtils;
import app.viewmodel.player.PlayableItemVM;

/**
 * The unchecked warnings come from the casts of observed objects to typed LiveData in
 * onFieldChange.
 */
@SuppressWarnings("unchecked")
public class ScheduleEpisodeRowBinding extends ScheduleEpisodeListItemBindingBase implements app.generated.callback.OnClickListener.Listener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        // The image frame is located by its resource id and placed at index 10 of the bindings
        // array, which the private constructor hands to the base class as the RelativeLayout.
        sViewsWithIds.put(ResourceIds.lytImageFrame, 10);
    }

    /**
     * Carries source id 1 into _internalCallbackOnClick and is attached to the row wrapper only on
     * a full rebind.
     */
    private final android.view.View.OnClickListener selectEpisodeListener;

    /**
     * The root row at index 0 and the art frame at index 2 are kept here because the base
     * constructor takes no fields for them. executeBindings sets the row's background and the
     * frame's aspect ratio and corners.
     */
    @NonNull
    private final android.widget.LinearLayout lytScheduleRow;
    @NonNull
    private final com.renvolia.framework.mvvvm.view.AIMAspectRatioFrameLayout artFrame;

    /**
     * Carries source id 2 and is attached to the play button, so a tap toggles playback instead of
     * selecting the row.
     */
    private final android.view.View.OnClickListener playToggleListener;

    public ScheduleEpisodeRowBinding(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull android.view.View root) {
        // Maps the 11 views under root into an array whose indexes the private constructor relies
        // on. sIncludes is null, so no included layouts are mapped.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private ScheduleEpisodeRowBinding(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        // The 2 is the number of observed LiveData slots: 0 for player state and 1 for progress.
        super(bindingComponent, root, 2
                , (com.renvolia.framework.mvvvm.view.AIMImageButton) bindings[7]
                , (com.renvolia.framework.mvvvm.view.AIMImageView) bindings[3]
                , (android.widget.FrameLayout) bindings[8]
                , (android.widget.RelativeLayout) bindings[10]
                , (android.widget.LinearLayout) bindings[1]
                , (com.renvolia.framework.mvvvm.view.AIMHorizontalProgressPanel) bindings[9]
                , (com.renvolia.framework.mvvvm.view.AimTextView) bindings[4]
                , (com.renvolia.framework.mvvvm.view.AimTextView) bindings[6]
                , (com.renvolia.framework.mvvvm.view.AimTextView) bindings[5]
        );
        this.imgBtnPlay.setTag(null);
        this.imgVwArt.setTag(null);
        this.listDivider.setTag(null);
        this.lytScheduleRowWrapper.setTag(null);
        this.lytScheduleRow = (android.widget.LinearLayout) bindings[0];
        this.lytScheduleRow.setTag(null);
        this.artFrame = (com.renvolia.framework.mvvvm.view.AIMAspectRatioFrameLayout) bindings[2];
        this.artFrame.setTag(null);
        this.progPanelShowProgress.setTag(null);
        this.txtVwNowPlaying.setTag(null);
        this.txtVwSubTitle.setTag(null);
        this.txtVwTitle.setTag(null);
        setRootTag(root);
        // listeners
        selectEpisodeListener = new app.generated.callback.OnClickListener(this, 1);
        playToggleListener = new app.generated.callback.OnClickListener(this, 2);
        // Ensures the first executeBindings runs every branch, including the one-time listener and
        // frame setup under bit 0x8.
        invalidateAll();
    }
    // bit 0: player state, bit 1: progress, bit 2: view model, bit 3: full rebind
    private long mDirtyFlags = -1L;

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs because bit 0x8 is included in every source mask tested
            // in executeBindings (0xe, 0xc, 0xd, 0x400d), so that bit alone drives a complete
            // rebind.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, including one set by a LiveData change, counts as pending work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only the viewModel variable is accepted; for any other id it returns false, so the
        // caller can tell the id was not handled.
        if (BindingVariables.viewModel == variableId) {
            setViewModel((ScheduleEpisodeListItemVM) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable ScheduleEpisodeListItemVM ViewModel) {
        // No observers are registered here; the LiveData slots are re-registered from this view
        // model on the next executeBindings.
        this.mViewModel = ViewModel;
        synchronized (this) {
            // Bit 0x4 refreshes everything derived from the view model except the listener and
            // frame setup, which only bit 0x8 performs.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BindingVariables.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The slot numbers match the updateLiveDataRegistration calls: 0 for player state and 1
        // for progress.
        switch (localFieldId) {
            case 0:
                return onChangePlayerState((androidx.lifecycle.LiveData<playback.PlayerEvent.PlaybackState>) object, fieldId);
            case 1:
                return onChangeProgress((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
        }
        return false;
    }

    private boolean onChangePlayerState(androidx.lifecycle.LiveData<playback.PlayerEvent.PlaybackState> PlayerState, int fieldId) {
        // Only whole-value notifications mark the row dirty; returning true tells the base class
        // that a rebind is needed.
        if (fieldId == BindingVariables._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeProgress(androidx.lifecycle.LiveData<java.lang.Integer> Progress, int fieldId) {
        if (fieldId == BindingVariables._all) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg) {
        switch (sourceId) {
            case 1: {
                // The field is copied once, so a null view model simply makes the click do
                // nothing.
                ScheduleEpisodeListItemVM viewModel = mViewModel;
                if (viewModel != null) {
                    viewModel.selectEpisode();
                }
                break;
            }
            case 2: {
                ScheduleEpisodeListItemVM viewModel = mViewModel;
                if (viewModel != null) {
                    // The toggle goes through the view model's own playableItemVM, whose progress
                    // is shown, rather than through the episodeVM's, whose player state is
                    // observed.
                    PlayableItemVM playableItemVM = viewModel.getPlayableItemVM();
                    if (playableItemVM != null) {
                        playableItemVM.onPlaybackToggle();
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The bits are snapshotted and cleared together, so changes that arrive during this
            // pass set fresh bits for the next rebind instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ScheduleEpisodeListItemVM viewModel = mViewModel;
        // These defaults stand when a branch is skipped; each value is written to a view only
        // under the same mask that computed it.
        int progressValue = 0;
        Languages.Language.Strings strings = null;
        Styles.Style style = null;
        ScheduleEpisodeVM episodeVM = null;
        Episode episode = null;
        PlayableItemVM playableItemVM = null;
        LiveData<PlayerEvent.PlaybackState> playerState = null;
        PlayerEvent.PlaybackState playerStateValue = null;
        boolean playing = false;
        boolean onAir = false;
        boolean inPast = false;
        int nowPlayingOverlayColor = 0;
        String accessScheduleCatchupButton = null;
        String listDetailTextColor = null;
        String blockLabelTextColor = null;
        Float blockLabelFontSize = null;
        Float listTitleFontSize = null;
        Float listDetailFontSize = null;
        String listTitleTextColor = null;
        String listSeparatorColor = null;
        String scheduleErrorArtImageUrl = null;
        Integer scheduleErrorArtImageRes = null;
        String time = null;
        String episodeTitle = null;
        String widescreenImage = null;
        String primaryColor = null;

        // Besides the four source bits, higher bits are derived below and act as branch markers
        // within this pass only.
        if ((dirtyFlags & 0xfL) != 0) {
            // This runs on a progress change, a view model change or a full rebind.
            if ((dirtyFlags & 0xeL) != 0) {
                PlayableItemVM viewModelPlayableItemVM = null;
                if (viewModel != null) {
                    // read viewModel.playableItemVM
                    viewModelPlayableItemVM = viewModel.getPlayableItemVM();
                }
                LiveData<Integer> progress = null;
                if (viewModelPlayableItemVM != null) {
                    // read viewModel.playableItemVM.progress
                    progress = viewModelPlayableItemVM.getProgress();
                }
                // Re-registering slot 1 on each pass makes the observer follow whichever progress
                // LiveData the current view model exposes.
                updateLiveDataRegistration(1, progress);
                // safeUnbox turns a null or unset progress into 0, so an empty progress bar is
                // shown.
                progressValue = safeUnbox(progress != null ? progress.getValue() : null);
            }
            // Style and strings are read only on a view model change or a full rebind; a
            // player-state change alone keeps the colours, sizes and texts already on screen.
            if ((dirtyFlags & 0xcL) != 0) {
                Integer overlayColor = null;
                if (viewModel != null) {
                    overlayColor = viewModel.getNowPlayingOverlayColor();
                    strings = viewModel.getStrings();
                    style = viewModel.getStyle();
                }
                nowPlayingOverlayColor = safeUnbox(overlayColor);
                if (strings != null) {
                    accessScheduleCatchupButton = strings.getAccess_schedule_catchup_button();
                }
                if (style != null) {
                    listDetailTextColor = style.getListDetailTextColor();
                    blockLabelTextColor = style.getBlockLabelTextColor();
                    blockLabelFontSize = style.getBlockLabelFontSize();
                    listTitleFontSize = style.getListTitleFontSize();
                    listDetailFontSize = style.getListDetailFontSize();
                    listTitleTextColor = style.getListTitleTextColor();
                    listSeparatorColor = style.getListSeparatorColor();
                }
            }
            // This block also runs on a player-state change (bit 0x1), because the now-playing
            // label depends on the on-air flag and the playback state.
            if ((dirtyFlags & 0xdL) != 0) {
                if (viewModel != null) {
                    // read viewModel.episodeVM
                    episodeVM = viewModel.getEpisodeVM();
                }
                if ((dirtyFlags & 0xcL) != 0) {
                    PrimaryColor episodePrimaryColor = null;
                    if (episodeVM != null) {
                        scheduleErrorArtImageUrl = episodeVM.getScheduleErrorArtImageUrl();
                        scheduleErrorArtImageRes = episodeVM.getScheduleErrorArtImageRes();
                        time = episodeVM.getTime();
                        episodePrimaryColor = episodeVM.getPrimaryColor();
                    }
                    if (episodePrimaryColor != null) {
                        primaryColor = episodePrimaryColor.getColor();
                    }
                }
                // This playableItemVM comes from the episodeVM, and its player state is the one
                // observed in slot 0.
                if (episodeVM != null) {
                    episode = episodeVM.getEpisode();
                    playableItemVM = episodeVM.getPlayableItemVM();
                }
                if ((dirtyFlags & 0xcL) != 0) {
                    if (episode != null) {
                        episodeTitle = episode.getEpisodeTitle();
                        widescreenImage = episode.getWidescreenImage();
                        inPast = episode.isInPast();
                    }
                    // Bits 0x80 and 0x40 record past and upcoming episodes; later, hasCatchup
                    // needs 0x80.
                    if (inPast) {
                        dirtyFlags |= 0x80L;
                    } else {
                        dirtyFlags |= 0x40L;
                    }
                }
                if (episode != null) {
                    onAir = episode.isOnAir();
                }
                if ((dirtyFlags & 0xcL) != 0) {
                    // Bits 0x20 and 0x10 decide which of the two style backgrounds is fetched for
                    // the row.
                    if (onAir) {
                        dirtyFlags |= 0x20L;
                    } else {
                        dirtyFlags |= 0x10L;
                    }
                }
                if ((dirtyFlags & 0xdL) != 0) {
                    dirtyFlags |= onAir ? 0x8000L : 0x4000L;
                }
                if (playableItemVM != null) {
                    // read viewModel.episodeVM.playableItemVM.playerState
                    playerState = playableItemVM.getPlayerState();
                }
                updateLiveDataRegistration(0, playerState);
                if (playerState != null) {
                    playerStateValue = playerState.getValue();
                }
                playing = playerStateValue == PlayerEvent.PlaybackState.PLAYING;
                // Inside this block the 0x400d mask always matches. Bit 0x1000 (not playing) is
                // what triggers the PAUSED check below.
                if ((dirtyFlags & 0x400dL) != 0) {
                    if (playing) {
                        dirtyFlags |= 0x2000L;
                    } else {
                        dirtyFlags |= 0x1000L;
                    }
                }
            }
        }
        // catch-up is only offered for past episodes with an audio url
        boolean hasCatchup = (dirtyFlags & 0x80L) != 0
                && (episode != null ? episode.getCatchupAudioUrl() : null) != null;
        // Only the background whose bit is set is read, so a style returning null leaves the row
        // background null.
        String offAirBackground = (dirtyFlags & 0x10L) != 0 && style != null ? style.getPrimaryBackgroundColor() : null;
        String onAirBackground = (dirtyFlags & 0x20L) != 0 && style != null ? style.getSecondaryBackgroundColor() : null;
        boolean paused;
        // This is evaluated only when the state is not PLAYING. It walks the chain again from the
        // view model and re-registers slot 0 before comparing against PAUSED.
        if ((dirtyFlags & 0x1000L) != 0) {
            if (viewModel != null) {
                episodeVM = viewModel.getEpisodeVM();
            }
            if (episodeVM != null) {
                playableItemVM = episodeVM.getPlayableItemVM();
            }
            if (playableItemVM != null) {
                playerState = playableItemVM.getPlayerState();
            }
            updateLiveDataRegistration(0, playerState);
            if (playerState != null) {
                playerStateValue = playerState.getValue();
            }
            paused = playerStateValue == PlayerEvent.PlaybackState.PAUSED;
        } else {
            paused = false;
        }
        int playButtonVisibility;
        String rowBackground;
        // The play button is VISIBLE only for a past episode with a catch-up audio url; otherwise
        // it is INVISIBLE. For example, an upcoming episode never gets bit 0x80, so hasCatchup is
        // false and the button stays invisible.
        if ((dirtyFlags & 0xcL) != 0) {
            rowBackground = onAir ? onAirBackground : offAirBackground;
            if (!inPast) {
                hasCatchup = false;
            }
            dirtyFlags |= hasCatchup ? 0x800L : 0x400L;
            playButtonVisibility = hasCatchup ? View.VISIBLE : View.INVISIBLE;
        } else {
            // These placeholders are never applied, because the view writes use the same 0xc
            // guard.
            playButtonVisibility = 0;
            rowBackground = null;
        }
        boolean playingOrPaused;
        if ((dirtyFlags & 0x400dL) != 0) {
            playingOrPaused = playing || paused;
            if (playingOrPaused) {
                dirtyFlags |= 0x20000L;
            } else {
                dirtyFlags |= 0x10000L;
            }
        } else {
            playingOrPaused = false;
        }
        int nowPlayingVisibility = 0;
        boolean active;
        // BUFFERING is checked only when the state is neither PLAYING nor PAUSED, which bit
        // 0x10000 marks.
        if ((dirtyFlags & 0x10000L) != 0) {
            if (viewModel != null) {
                episodeVM = viewModel.getEpisodeVM();
            }
            if (episodeVM != null) {
                playableItemVM = episodeVM.getPlayableItemVM();
            }
            if (playableItemVM != null) {
                playerState = playableItemVM.getPlayerState();
            }
            updateLiveDataRegistration(0, playerState);
            active = (playerState != null ? playerState.getValue() : playerStateValue) == PlayerEvent.PlaybackState.BUFFERING;
        } else {
            active = false;
        }
        // The row is active when playing, paused or buffering. Bits 0x200 and 0x100 then pick the
        // now-playing or on-air string.
        if ((dirtyFlags & 0x400dL) != 0) {
            if (playingOrPaused) {
                active = true;
            }
            if ((dirtyFlags & 0xdL) != 0) {
                if (active) {
                    dirtyFlags |= 0x200L;
                } else {
                    dirtyFlags |= 0x100L;
                }
            }
            if ((dirtyFlags & 0xdL) != 0) {
                // The label is shown when the episode is on air or active. For example, a stopped
                // episode that is not on air gets INVISIBLE, while a paused one shows the
                // now-playing text.
                boolean showNowPlaying = onAir || active;
                dirtyFlags |= showNowPlaying ? 0x80000L : 0x40000L;
                if (!showNowPlaying) {
                    nowPlayingVisibility = View.INVISIBLE;
                }
            }
        } else {
            active = false;
        }
        String nowPlayingLabel;
        String nowPlayingText;
        // Strings are fetched again from the view model because the earlier read happened only
        // under 0xc, and a player-state-only pass skips it.
        if ((dirtyFlags & 0x300L) != 0) {
            if (viewModel != null) {
                strings = viewModel.getStrings();
            }
            nowPlayingLabel = (dirtyFlags & 0x100L) != 0 && strings != null ? strings.getSchedule_programme_onair() : null;
            if ((dirtyFlags & 0x200L) != 0 && strings != null) {
                nowPlayingText = strings.getSchedule_programme_nowplaying();
            } else {
                nowPlayingText = null;
            }
        } else {
            nowPlayingLabel = null;
            nowPlayingText = null;
        }
        // An active state overrides the on-air label with the now-playing text. Without bit 0xd
        // the label stays null and is not written.
        if ((dirtyFlags & 0xdL) != 0) {
            if (active) {
                nowPlayingLabel = nowPlayingText;
            }
        } else {
            nowPlayingLabel = null;
        }
        // batch finished

        if ((dirtyFlags & 0x8L) != 0) {
            // This one-time setup runs only on a full rebind: listeners, a 1.6 width-to-height
            // frame ratio and rounded corners.
            this.imgBtnPlay.setOnClickListener(playToggleListener);
            this.lytScheduleRowWrapper.setOnClickListener(selectEpisodeListener);
            this.artFrame.setAspectRatio(1.6F);
            ViewUtils.setRoundedCorners(this.artFrame, Boolean.TRUE, null, null, null);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            // Content description is set only when the build SDK level is at least 4.
            if (getBuildSdkInt() >= 4) {
                this.imgBtnPlay.setContentDescription(accessScheduleCatchupButton);
            }
            this.imgBtnPlay.setVisibility(playButtonVisibility);
            IconColorBindingAdapter.setImageIconColor(this.imgBtnPlay, primaryColor);
            // The widescreen image is loaded with the episode's error art url and resource as
            // fallbacks.
            ImageUrlBindingAdapter.setImageUrl(this.imgVwArt, widescreenImage, scheduleErrorArtImageUrl, scheduleErrorArtImageRes,
                    null, null, null, null, null, null, null);
            ColorBindingAdapter.setBackgroundColor(this.listDivider, listSeparatorColor);
            ColorBindingAdapter.setBackgroundColor(this.lytScheduleRow, rowBackground);
            ColorBindingAdapter.setBackgroundColor(this.progPanelShowProgress, primaryColor);
            // A null overlay colour was unboxed to 0 earlier, and that 0 is what this sets.
            this.txtVwNowPlaying.setBackgroundColor(nowPlayingOverlayColor);
            ColorBindingAdapter.setTextColor(this.txtVwNowPlaying, blockLabelTextColor);
            TextSizeBindingAdapter.setTextSizeSP(this.txtVwNowPlaying, blockLabelFontSize);
            TextBindingAdapter.setText(this.txtVwSubTitle, time);
            ColorBindingAdapter.setTextColor(this.txtVwSubTitle, listDetailTextColor);
            TextSizeBindingAdapter.setTextSizeSP(this.txtVwSubTitle, listDetailFontSize);
            TextBindingAdapter.setText(this.txtVwTitle, episodeTitle);
            ColorBindingAdapter.setTextColor(this.txtVwTitle, listTitleTextColor);
            TextSizeBindingAdapter.setTextSizeSP(this.txtVwTitle, listTitleFontSize);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            // Progress is written on a progress, view model or full rebind; a player-state change
            // alone does not touch it.
            ProgressBindingAdapter.setProgress(this.progPanelShowProgress, progressValue);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            // Now-playing text and visibility update on every player-state change without redoing
            // the style work above.
            TextBindingAdapter.setText(this.txtVwNowPlaying, nowPlayingLabel);
            this.txtVwNowPlaying.setVisibility(nowPlayingVisibility);
        }
    }
}
