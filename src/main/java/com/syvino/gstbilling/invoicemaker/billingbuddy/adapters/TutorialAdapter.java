package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import caching.MemoryCache;
import com.squareup.picasso.PicassoProvider;
import com.syvino.gstbilling.invoicemaker.billingbuddy.MainApplication;
import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Tutorials;
import imageloader.CacheEntry;
import imageloader.CacheMap;
import imageloader.ImageDownloader;
import imageloader.ImageLoader;
import imageloader.ImageRequest;
import imageloader.ImageViewLoad;
import imageloader.LoadDispatcher;
import imageloader.LoadRequest;
import imageloader.LoadStats;
import imageloader.LoadedDrawable;
import imageloader.LoaderExecutorService;
import imageloader.LoaderUtils;
import imageloader.MainThreadHandler;
import requests.RequestData;
import threading.WorkerThreadFactory;

import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Lists tutorial videos, each with a title, a thumbnail, a watch button and a share button.
 * Thumbnails go through the shared ImageLoader, which is built on the first bind.
 */
public class TutorialAdapter extends RecyclerView.Adapter {
    Context context;
    private List<Tutorials> tutorials;

    public TutorialAdapter(List<Tutorials> tutorials, Context context) {
        this.context = context;
        this.tutorials = tutorials;
    }

    public static void dispatchWatch(TutorialAdapter adapter, TutorialViewHolder holder, View view) {
        adapter.watchVideo(holder, view);
    }

    public static void dispatchShare(TutorialAdapter adapter, TutorialViewHolder holder, View view) {
        adapter.shareVideo(holder, view);
    }

    /**
     * Logs an analytics event only when the app context exists, using "no_title" for a missing
     * title, and then opens the link with ACTION_VIEW.
     */
    private void watchVideo(TutorialViewHolder holder, View view) {
        if (MainApplication.appContext != null) {
            Bundle params = new Bundle();
            params.putString("video_name", tutorials.get(holder.i()).getVideo_title() != null ? tutorials.get(holder.i()).getVideo_title() : "no_title");
            MainApplication.appContext.logEvent("tutorial_video_watch", params);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tutorials.get(holder.i()).getVideo_link()));
        // startActivity throws ActivityNotFoundException if no installed app handles the link.
        context.startActivity(intent);
    }

    /**
     * Shares only the link as plain text, not the title, through the system chooser for
     * ACTION_SEND.
     */
    private void shareVideo(TutorialViewHolder holder, View view) {
        if (MainApplication.appContext != null) {
            Bundle params = new Bundle();
            params.putString("video_name", tutorials.get(holder.i()).getVideo_title() != null ? tutorials.get(holder.i()).getVideo_title() : "no_title");
            MainApplication.appContext.logEvent("tutorial_video_share", params);
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String shareText = tutorials.get(holder.i()).getVideo_link();
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        context.startActivity(shareIntent);
    }

    public void bindTutorial(TutorialViewHolder holder, int position) {
        ((TutorialViewHolder) holder).titleText.setText(tutorials.get(holder.i()).getVideo_title());

        // lazily create the shared image loader
        if (ImageLoader.instance == null) {
            // The second null test inside the lock stops two callers from each building a loader.
            synchronized (ImageLoader.class) {
                if (ImageLoader.instance == null) {
                    // The provider context must already be set, or binding fails with
                    // IllegalStateException.
                    Context providerContext = PicassoProvider.a;
                    if (providerContext == null) {
                        throw new IllegalStateException("context == null");
                    }
                    Context applicationContext = providerContext.getApplicationContext();
                    ImageDownloader downloader = new ImageDownloader(applicationContext);
                    MemoryCache cache = new MemoryCache(applicationContext);
                    TimeUnit unit = TimeUnit.MILLISECONDS;
                    PriorityBlockingQueue queue = new PriorityBlockingQueue<>();
                    WorkerThreadFactory threadFactory = new WorkerThreadFactory(1);
                    // Three core and three maximum threads with zero keep-alive. Pending loads
                    // wait in an unbounded priority queue.
                    LoaderExecutorService executor = new LoaderExecutorService(3, 3, 0L, unit, queue, threadFactory);
                    LoadStats stats = new LoadStats(cache);
                    MainThreadHandler mainThreadHandler = ImageLoader.mainThreadHandler;
                    LoadDispatcher dispatcher = new LoadDispatcher(applicationContext, executor, mainThreadHandler, downloader, cache, stats);
                    ImageLoader.instance = new ImageLoader(applicationContext, dispatcher, cache, stats);
                }
            }
        }
        ImageLoader loader = ImageLoader.instance;
        String thumbPath = tutorials.get(holder.i()).getVideo_thumb();
        Drawable drawable = null;
        LoadRequest request;
        // A null thumb path is allowed and ends with only the placeholder shown. A blank or
        // whitespace-only path throws IllegalArgumentException instead.
        if (thumbPath == null) {
            request = new LoadRequest(loader, null);
        } else {
            if (thumbPath.trim().length() == 0) {
                throw new IllegalArgumentException("Path must not be empty.");
            }
            Uri uri = Uri.parse(thumbPath);
            request = new LoadRequest(loader, uri);
        }
        // The launcher icon serves as the placeholder both when there is no source and while a
        // download is pending.
        request.placeholderResId = R.mipmap.ic_launcher;
        ImageView view = ((TutorialViewHolder) holder).thumbnail;
        System.nanoTime();
        StringBuilder keyBuilder = LoaderUtils.keyBuilder;
        // The checks below enforce main-thread use, because the ImageView and the shared static
        // key builder are touched directly.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new IllegalStateException("Method call should happen from the main thread.");
        }
        if (view == null) {
            throw new IllegalArgumentException("Target must not be null.");
        }
        RequestData data = request.data;
        Uri source = (Uri) data.source;
        ImageLoader requestLoader = request.loader;
        // Any earlier load still aimed at this recycled view is cancelled, so it cannot replace
        // the placeholder later.
        if (source == null) {
            // nothing to load: show the placeholder only
            requestLoader.cancelRequest(view);
            int placeholderResId = request.placeholderResId;
            Drawable placeholder = placeholderResId != 0 ? requestLoader.context.getDrawable(placeholderResId) : drawable;
            int fadeDuration = LoadedDrawable.fadeDuration;
            view.setImageDrawable(placeholder);
            if (view.getDrawable() instanceof Animatable) {
                ((Animatable) view.getDrawable()).start();
            }
        } else {
            LoadRequest.nextId.getAndIncrement();
            // Priority 0 means unset and is raised to 2 before the request is built.
            if (data.priority == 0) {
                data.priority = 2;
            }
            int priority = data.priority;
            Uri requestUri = (Uri) data.source;
            ImageRequest imageRequest = new ImageRequest(requestUri, priority);
            // build the memory cache key for this request
            StringBuilder builder = LoaderUtils.keyBuilder;
            if (requestUri != null) {
                String uriText = requestUri.toString();
                // The cache key is the URI text followed by '\n', so a path p gives the key p +
                // "\n". Fifty extra characters of capacity are reserved.
                builder.ensureCapacity(uriText.length() + 50);
                builder.append(uriText);
            } else {
                builder.ensureCapacity(50);
                builder.append(0);
            }
            builder.append('\n');
            String cacheKey = builder.toString();
            // The builder is shared static state, so it is emptied right after the key is taken.
            builder.setLength(0);
            CacheEntry entry = (CacheEntry) ((CacheMap) requestLoader.cache.entries).get(cacheKey);
            Bitmap cached;
            if (entry != null) {
                cached = entry.bitmap;
            } else {
                cached = null;
            }
            LoadStats stats = requestLoader.stats;
            if (cached != null) {
                // Stats get message 0 when the bitmap was found in memory and message 1 when it
                // was not.
                stats.handler.sendEmptyMessage(0);
            } else {
                stats.handler.sendEmptyMessage(1);
            }
            if (cached != null) {
                // On a cache hit, pending work for this view is cancelled, any running animation
                // is stopped, and the bitmap is shown at once. The previous drawable is passed to
                // LoadedDrawable.
                requestLoader.cancelRequest(view);
                Context loaderContext = requestLoader.context;
                int fadeDuration = LoadedDrawable.fadeDuration;
                Drawable previous = view.getDrawable();
                if (previous instanceof Animatable) {
                    ((Animatable) previous).stop();
                }
                view.setImageDrawable(new LoadedDrawable(loaderContext, cached, previous, 1));
            } else {
                // On a cache miss, the placeholder is shown now and a load for this view is queued
                // under cacheKey.
                int placeholderResId = request.placeholderResId;
                Drawable placeholder = placeholderResId != 0 ? requestLoader.context.getDrawable(placeholderResId) : drawable;
                int fadeDuration = LoadedDrawable.fadeDuration;
                view.setImageDrawable(placeholder);
                if (view.getDrawable() instanceof Animatable) {
                    ((Animatable) view.getDrawable()).start();
                }
                requestLoader.submit(new ImageViewLoad(requestLoader, view, imageRequest, cacheKey));
            }
        }

        ((TutorialViewHolder) holder).watchButton.setOnClickListener(new TutorialClickListener(this, holder, 0));

        ((TutorialViewHolder) holder).shareButton.setOnClickListener(new TutorialClickListener(this, holder, 1));
    }

    @Override
    public TutorialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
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
