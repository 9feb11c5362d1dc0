/*
 * Binds a list of tutorials to RecyclerView rows and turns the row buttons into watch and share
 * actions. bindTutorial sets the title and thumbnail, then gives the two buttons
 * TutorialClickListener instances with modes 0 and 1. On a click, these call the static
 * dispatchWatch or dispatchShare, which reach the private watchVideo and shareVideo. Each action
 * looks up its tutorial by the holder's current adapter position. It logs a
 * MainApplication.analytics event when that field is set, and then starts an activity through the
 * stored context.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.syvino.gstbilling.invoicemaker.billingbuddy.MainApplication;
import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Tutorials;

import java.util.List;

/**
 * Lists tutorial videos, each with a title, a thumbnail, a watch button and a share button.
 * Thumbnails are loaded with Picasso.
 */
public class TutorialAdapter extends RecyclerView.Adapter {
    /**
     * Used only to start the watch and share activities; rows are inflated from the parent's
     * context instead.
     */
    Context context;
    /**
     * Held by reference; getItemCount and each bind and click index into it.
     */
    private List<Tutorials> tutorials;

    public TutorialAdapter(List<Tutorials> tutorials, Context context) {
        this.context = context;
        this.tutorials = tutorials;
    }

    /**
     * Static bridge that lets TutorialClickListener reach the private watchVideo; the view is
     * passed on but not read there.
     */
    public static void dispatchWatch(TutorialAdapter adapter, TutorialViewHolder holder, View view) {
        adapter.watchVideo(holder, view);
    }

    /**
     * Static bridge that lets TutorialClickListener reach the private shareVideo.
     */
    public static void dispatchShare(TutorialAdapter adapter, TutorialViewHolder holder, View view) {
        adapter.shareVideo(holder, view);
    }

    /**
     * Logs an analytics event only when analytics exists, using "no_title" for a missing
     * title, and then opens the link with ACTION_VIEW.
     */
    private void watchVideo(TutorialViewHolder holder, View view) {
        if (MainApplication.analytics != null) {
            Bundle params = new Bundle();
            params.putString("video_name", tutorials.get(holder.getAdapterPosition()).getVideo_title() != null ? tutorials.get(holder.getAdapterPosition()).getVideo_title() : "no_title");
            MainApplication.analytics.logEvent("tutorial_video_watch", params);
        }
        // The link is parsed as stored. If no installed app handles the resulting intent,
        // startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tutorials.get(holder.getAdapterPosition()).getVideo_link()));
        context.startActivity(intent);
    }

    /**
     * Follows the same analytics rule as watchVideo, under the event tutorial_video_share. It then
     * sends the link as plain text through ACTION_SEND, without a chooser.
     */
    private void shareVideo(TutorialViewHolder holder, View view) {
        if (MainApplication.analytics != null) {
            Bundle params = new Bundle();
            params.putString("video_name", tutorials.get(holder.getAdapterPosition()).getVideo_title() != null ? tutorials.get(holder.getAdapterPosition()).getVideo_title() : "no_title");
            MainApplication.analytics.logEvent("tutorial_video_share", params);
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String shareText = tutorials.get(holder.getAdapterPosition()).getVideo_link();
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        context.startActivity(shareIntent);
    }

    /**
     * The position argument is not read; the title, thumbnail and both handlers use the holder's
     * adapter position. Each bind replaces the old handlers with new ones.
     */
    public void bindTutorial(TutorialViewHolder holder, int position) {
        ((TutorialViewHolder) holder).titleText.setText(tutorials.get(holder.getAdapterPosition()).getVideo_title());

        // A null thumb path is allowed and ends with only the placeholder shown. A blank or
        // whitespace-only path throws IllegalArgumentException instead. The launcher icon serves
        // as the placeholder both when there is no source and while a download is pending.
        Picasso.get().load(tutorials.get(holder.getAdapterPosition()).getVideo_thumb()).placeholder(R.mipmap.ic_launcher).into(((TutorialViewHolder) holder).thumbnail);

        ((TutorialViewHolder) holder).watchButton.setOnClickListener(new TutorialClickListener(this, holder, 0));

        ((TutorialViewHolder) holder).shareButton.setOnClickListener(new TutorialClickListener(this, holder, 1));
    }

    @Override
    public TutorialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for layout parameters but not attached, since RecyclerView
        // attaches rows itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tutorial_row, parent, false);
        return new TutorialViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return tutorials.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindTutorial((TutorialViewHolder) holder, position);

    }

    /**
     * Inner class, so each holder keeps a reference to its adapter; it caches the row's four views
     * once per inflation.
     */
    public class TutorialViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        ImageView thumbnail;
        ImageView watchButton;
        ImageView shareButton;

        public TutorialViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.title_text);
            thumbnail = view.findViewById(R.id.thumb_image);
            watchButton = view.findViewById(R.id.watch_button);
            shareButton = view.findViewById(R.id.share_button);
        }
    }
}
