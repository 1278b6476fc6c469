/*
 * Supplies one row view per playlist item for a list. Each row shows the title, a
 * duration-plus-description line, a play marker for the playlist's current index, a date shown
 * relative to now when it parses, and a download or resume status read from the cache store. Rows
 * are recycled through a ViewHolder kept in each view's tag, so findViewById runs only when a row
 * is inflated. The playlist and store can be swapped at runtime through setters that trigger a
 * redraw, and a null playlist yields an empty list.
 */
package com.mivorio.dev86290.app221258;

import android.content.Context;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

public final class PlaylistAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Every row uses this single layout, which matches the one view type reported below.
     */
    private final int layoutResId;
    private Playlist playlist;
    /**
     * May be null; rows then show a blank status.
     */
    private AudioCacheStore store;
    private boolean useHtml;

    /**
     * Creates new adapter for playlist items.
     * @param context the context.
     * @param playlist a reference to the playlist instance.
     * @param store the audio cache store is used to get download status.
     */
    public PlaylistAdapter(Context context, Playlist playlist, AudioCacheStore store) {
        inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.store = store;
        this.layoutResId = R.layout.podcast_list_row_podcast3026;
    }

    /**
     * Updates the playlist to the specified instance.
     * @param playlist the playlist instance.
     */
    public final void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // Called on each swap so the list redraws with the new data.
        notifyDataSetChanged();
    }

    /**
     * Updates the audio cache store instance.
     * @param store the audio cache store.
     */
    public final void setStore(AudioCacheStore store) {
        this.store = store;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        // A null playlist yields zero rows, so the list asks getView for no position.
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final int getItemViewType(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;
        // A new row is inflated with attachToRoot false, because the list adds the returned view
        // to its parent itself.
        if (view == null) {
            view = inflater.inflate(layoutResId, parent, false);
            // If inflation returns null, holder stays null and the row is returned without being
            // filled.
            if (view != null) {
                holder = new ViewHolder();
                holder.titleView = (TextView) view.findViewById(R.id.title);
                holder.descriptionView = (TextView) view.findViewById(R.id.description);
                holder.playMarkerView = (ImageView) view.findViewById(R.id.play_marker);
                holder.statusView = (TextView) view.findViewById(R.id.status);
                holder.dateView = (TextView) view.findViewById(R.id.date);
                view.setTag(holder);
            }
        } else {
            // This is safe because of the way we create new views
            holder = (ViewHolder) view.getTag();
        }

        // The playlist is checked again because setPlaylist can set it to null while rows are
        // still being drawn.
        if (playlist != null && holder != null) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                if (holder.titleView != null) {
                    holder.titleView.setText(item.getTitle());
                }
                if (holder.descriptionView != null) {
                    // Example: duration 125 and description "Intro" give formatSeconds(125) + " -
                    // Intro". With no duration the line is just "Intro", and with no description
                    // it is only the duration text, with no separator.
                    String prefix = "";
                    String desc = "";
                    if (item.getDuration() > 0) {
                        prefix = FormatUtils.formatSeconds(item.getDuration());
                    }
                    if (item.getDescription() != null) {
                        if (useHtml) {
                            // Html.fromHtml parses the markup, and toString keeps only its text.
                            desc = Html.fromHtml(item.getDescription()).toString();
                        } else {
                            desc = item.getDescription();
                        }
                    }
                    // The capacity allows for the three characters of the " - " separator.
                    StringBuilder builder = new StringBuilder(prefix.length() + desc.length() + 3);
                    builder.append(prefix);
                    if (desc.length() > 0) {
                        if (prefix.length() > 0) {
                            builder.append(" - ");
                        }
                        builder.append(desc);
                    }
                    holder.descriptionView.setText(builder);
                }

                if (holder.playMarkerView != null) {
                    // The stopped, paused or playing image shows only on the playlist's current
                    // index. Other rows hide the marker with INVISIBLE, which keeps its space in
                    // the layout so text lines up.
                    if (playlist.isCurrentIndex(position)) {
                        if (playlist.getState() == PlayerState.Stopped) {
                            holder.playMarkerView.setImageResource(R.drawable.indicator_current_track);
                        } else if (playlist.getState() == PlayerState.Paused) {
                            holder.playMarkerView.setImageResource(R.drawable.indicator_paused);
                        } else {
                            holder.playMarkerView.setImageResource(R.drawable.indicator_playing);
                        }
                        holder.playMarkerView.setVisibility(View.VISIBLE);
                    } else {
                        holder.playMarkerView.setVisibility(View.INVISIBLE);
                    }
                }

                if (holder.dateView != null) {
                    // The raw date string is set first and is replaced below when it parses.
                    holder.dateView.setText(item.getDate());
                }

                if (item.getDate() != null && item.getDate().length() > 0) {
                    // A parseable date is shown relative to the current time, at minute resolution
                    // with abbreviated units. An unparseable date keeps the raw string.
                    Date itemDate = DateParser.parse(item.getDate());
                    Date today = new Date();
					if (itemDate != null) {
						holder.dateView.setText(DateUtils.getRelativeTimeSpanString(
								itemDate.getTime(),
								today.getTime(),
								DateUtils.MINUTE_IN_MILLIS,
								DateUtils.FORMAT_ABBREV_RELATIVE).toString());
					} else {
						holder.dateView.setText(item.getDate());
					}
                }
                if (holder.statusView != null && store != null) {
                    DownloadStatus status = store.getStatus(item.getUrl());
                    // A PAUSED item with a saved position shows where it stopped. For example,
                    // savedPosition 90000 ms and duration 360 pass formatMillis(90000) and
                    // formatPercent(90, 360). The division by 1000 turns milliseconds into the
                    // seconds that the duration uses, as in formatSeconds above.
                    if (status == DownloadStatus.PAUSED) {
                        Context context = holder.statusView.getContext();
                        int savedPosition = store.getProgress(item.getUrl());
                        if (savedPosition > 0) {
                            int duration = item.getDuration();
                            if (duration > 0) {
                                holder.statusView.setText(context.getString(R.string.paused_at_with_percent,
                                                    FormatUtils.formatMillis(savedPosition), 
                                                    FormatUtils.formatPercent(savedPosition / 1000, duration)));
                            } else {
                                holder.statusView.setText(context.getString(R.string.paused_at,
                                                                FormatUtils.formatMillis(savedPosition)));
                            }
                        } else {
                            // Without a saved position, a paused item shows its status label.
                            holder.statusView.setText(status.getLabel(context));
                        }
                    } else if (status == DownloadStatus.STOPPED) {
                        // STOPPED uses the same paused-at text when a position is saved, but shows
                        // nothing otherwise.
                        Context context = holder.statusView.getContext();
                        int savedPosition = store.getProgress(item.getUrl());
                        if (savedPosition > 0) {
                            int duration = item.getDuration();
                            if (duration > 0) {
                                holder.statusView.setText(context.getString(R.string.paused_at_with_percent,
                                                    FormatUtils.formatMillis(savedPosition), 
                                                    FormatUtils.formatPercent(savedPosition / 1000, duration)));
                            } else {
                                holder.statusView.setText(context.getString(R.string.paused_at,
                                                                FormatUtils.formatMillis(savedPosition)));
                            }
                        } else {
                            holder.statusView.setText("");
                        }
                    } else if (status == DownloadStatus.READY || status == DownloadStatus.ERROR || status == DownloadStatus.CANCELLED) {
                        // Blank
                        holder.statusView.setText("");
                    } else {
                        // Put all other status-related info in the status view
                        holder.statusView.setText(status.getLabel(holder.statusView.getContext()));
                    }
                } else if (holder.statusView != null) {
                    // No store means no status is known, so the field is cleared rather than
                    // keeping text from a recycled row.
                    holder.statusView.setText("");
                }
            } else {
                // Fallback if we don't have an item ready for this position
                if (holder.titleView != null) {
                    // A null item gets an error title naming the position and a cleared
                    // description. The marker, date and status keep whatever the recycled row
                    // held.
                    holder.titleView.setText("Error: item " + position + " is null");
                }
                if (holder.descriptionView != null) {
                    holder.descriptionView.setText("");
                }
            }
        }

        return view;
    }

    @Override
    public final int getViewTypeCount() {
        // One view type, matching getItemViewType's constant 0, so any recycled row fits any
        // position.
        return 1;
    }

    @Override
    public final boolean hasStableIds() {
        // Ids are positions, so they don't stay with the items.
        return false;
    }
}
