/*
 * Binds News items to rows showing a title, source name, relative publish time, image, and share
 * and favourite buttons. Two lists are kept. newsList is what the RecyclerView shows, and
 * newsListAll is the unfiltered copy that the Filter searches, so setNewsList, addAll and clear
 * update both. The Filter narrows newsList to titles containing its query. queryText, which is set
 * separately, decides which part of each shown title is highlighted. Row taps, share and favourite
 * taps, and binding one of the last rows of a list of twenty or more items are reported to
 * optional listeners.
 */
package com.CyneDex.worldnews.Adapters;

import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.CyneDex.worldnews.Data.News;
import com.CyneDex.worldnews.MainActivity;
import com.CyneDex.worldnews.R;
import com.CyneDex.worldnews.Utils.TimeAgo;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsHolder> implements Filterable {
    /**
     * Rows currently shown, possibly narrowed by the Filter. Listener positions index into this
     * list.
     */
    private List<News> newsList = new ArrayList<>();
    /**
     * Unfiltered source for the Filter, kept as a separate list so filtering newsList never loses
     * items.
     */
    private List<News> newsListAll = new ArrayList<>();
    private onNewsClickListener onNewsClickListener;
    private onComeToBottomListener onComeToBottomListener;
    private onShareButtonClickListener onShareButtonClickListener;
    private onFavouriteButtonClickListener onFavouriteButtonClickListener;
    /**
     * Substring to highlight in titles. Null turns highlighting off.
     */
    private String queryText = "";

    public void setQueryText(String queryText) {
        this.queryText = queryText;
    }

    /**
     * The caller's list becomes newsList itself, so later filtering, addAll and clear change that
     * same list object. newsListAll gets its own copy.
     */
    public void setNewsList(List<News> newsList) {
        this.newsList = newsList;
        this.newsListAll = new ArrayList<>(newsList);
        notifyDataSetChanged();
    }

    public List<News> getNewsList(){
        return newsList;
    }

    /**
     * Appends to both the shown list and the unfiltered copy. If a filter is active, the new items
     * are shown even when they do not match it, until the filter runs again.
     */
    public void addAll(List<News> newsList){
        this.newsList.addAll(newsList);

        // Copies newsListAll before appending, so the list built in setNewsList is not modified in
        // place.
        this.newsListAll = new ArrayList<>(this.newsListAll);
        this.newsListAll.addAll(newsList);
        notifyDataSetChanged();
    }

    /**
     * Empties newsList in place, which also empties the list last passed to setNewsList.
     */
    public void clear(){
        newsList.clear();
        newsListAll = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public NewsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_item,parent,false);
        return new NewsHolder(view);
    }

    @Override
    public void onBindViewHolder(NewsHolder holder, int position) {
        // Fires while binding any of the last three rows once at least twenty items are loaded.
        // For example, with 20 items, binding positions 17, 18 or 19 triggers it. It can fire
        // again for each of those binds.
        if (position > newsList.size() - 4 && onComeToBottomListener != null && newsList.size() >= 20){
            onComeToBottomListener.onComeToBottom();
        }
        String newsText = newsList.get(position).getTitle();
        // Matching ignores case and highlights only the first occurrence. For example, query "ai"
        // in "Rain and AI" spans 1 to 3.
        if (queryText != null && newsText.toLowerCase().contains(queryText.toLowerCase())){
            int start = newsText.toLowerCase().indexOf(queryText.toLowerCase());
            int end =  start + queryText.length();

            Spannable spannable = new SpannableString(newsText);
            BackgroundColorSpan highlightSpan = new BackgroundColorSpan(Color.MAGENTA);
            spannable.setSpan(highlightSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.textViewTitle.setText(spannable);
        } else {
            holder.textViewTitle.setText(newsText);
        }

        String sourceName = newsList.get(position).getSourceName();
        String date = newsList.get(position).getPublishedAt();
        String imageUrl = newsList.get(position).getUrlToImage();

        //transforming timestamp into time ago
        date = date.replace("-","/");
        // Turns an ISO timestamp such as "2021-03-04T05:06:07Z" into "2021/03/04 05:06:07" so it
        // fits the pattern below.
        date = date.replace("T"," ");
        date = date.replace("Z","");
        // Sets the JVM-wide default zone before the formatter is created, so the formatter reads
        // the timestamp as UTC. This also changes the default zone for all other date code in the
        // process.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date myDate = null;
        try {
            myDate = simpleDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A timestamp that fails to parse leaves the publish time text empty instead of showing a
        // time computed from 0.
        long timeInMillis = myDate != null ? myDate.getTime() : 0;
        String timeAgo = myDate != null ? TimeAgo.getTimeAgo(timeInMillis) : "";

        holder.textViewSourceName.setText(sourceName);
        holder.textViewPublishedAt.setText(timeAgo);

        // A remote image is resized to 640x360 and center-cropped, and the fallback drawable
        // replaces it if loading fails. A missing or empty URL loads the fallback drawable
        // directly.
        if (imageUrl != null && !imageUrl.isEmpty()){
            Picasso.get().load(imageUrl)
                    .resize(640,360).centerCrop()
                    .placeholder(R.drawable.loading)
                    .error(R.drawable.breaking_news)
                    .into(holder.imageViewIcon);
        } else {
            Picasso.get().load(R.drawable.breaking_news)
                    .resize(640,360)
                    .placeholder(R.drawable.loading)
                    .into(holder.imageViewIcon);
        }

        // Clipping to the outline makes the image follow the view's background shape. It is only
        // available from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.imageViewIcon.setClipToOutline(true);
        }

        // Favourite state is looked up by title text, so two items with the same title share one
        // state.
        if (MainActivity.isFavourite(newsText)){
            holder.imageViewFavouriteButton.setImageResource(R.drawable.ic_favourite_filled_24);
        } else {
            holder.imageViewFavouriteButton.setImageResource(R.drawable.ic_not_favourite_24);
        }
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

    public class NewsHolder extends RecyclerView.ViewHolder{
        private TextView textViewTitle;
        private TextView textViewSourceName;
        private TextView textViewPublishedAt;
        private ImageView imageViewIcon;
        private ImageView imageViewShareButton;
        private ImageView imageViewFavouriteButton;

        public NewsHolder(@NonNull View itemView) {
            super(itemView);
            textViewTitle = itemView.findViewById(R.id.textViewTitle);
            textViewSourceName = itemView.findViewById(R.id.textViewSourceName);
            textViewPublishedAt = itemView.findViewById(R.id.textViewPublishedAt);
            imageViewIcon = itemView.findViewById(R.id.imageViewIcon);
            imageViewShareButton = itemView.findViewById(R.id.imageViewShareButton);
            imageViewFavouriteButton = itemView.findViewById(R.id.imageViewFavourite);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every callback reports the holder's position in newsList, which is the
                    // filtered list when a filter is active.
                    if (onNewsClickListener != null){
                        onNewsClickListener.onNewsClick(getAdapterPosition());
                    }
                }
            });

            imageViewShareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onShareButtonClickListener != null){
                        onShareButtonClickListener.onShareButtonClick(getAdapterPosition());
                    }
                }
            });

            imageViewFavouriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onFavouriteButtonClickListener != null){
                        onFavouriteButtonClickListener.onFavouriteButtonClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Android runs performFiltering on a worker thread and publishResults on the UI thread, so the
     * list is only replaced on the UI thread.
     */
    Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            List<News> filtered = new ArrayList<>();

            // An empty query restores every item from newsListAll. Any other query keeps titles
            // containing it, ignoring case.
            if (charSequence.toString().isEmpty()){
                filtered.addAll(newsListAll);
            } else {
                for (News n : newsListAll){
                    if (n.getTitle().toLowerCase().contains(charSequence.toString().toLowerCase())){
                        filtered.add(n);
                    }
                }
            }

            FilterResults filterResults = new FilterResults();
            filterResults.values = filtered;

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Refills newsList in place rather than replacing it, so the list passed to
            // setNewsList sees the filtered contents too.
            newsList.clear();
            newsList.addAll((List<News>)filterResults.values);
            notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }

    public interface onNewsClickListener{
        void onNewsClick(int position);
    }

    public void setOnNewsClickListener(onNewsClickListener onNewsClickListener) {
        this.onNewsClickListener = onNewsClickListener;
    }

    public interface onComeToBottomListener{
        void onComeToBottom();
    }

    public void setOnComeToBottomListener(onComeToBottomListener onComeToBottomListener) {
        this.onComeToBottomListener = onComeToBottomListener;
    }

    public interface onShareButtonClickListener{
        void onShareButtonClick(int position);
    }

    public void setOnShareButtonClickListener(NewsAdapter.onShareButtonClickListener onShareButtonClickListener) {
        this.onShareButtonClickListener = onShareButtonClickListener;
    }

    public interface onFavouriteButtonClickListener{
        void onFavouriteButtonClick(int position);
    }

    public void setOnFavouriteButtonClickListener(NewsAdapter.onFavouriteButtonClickListener onFavouriteButtonClickListener) {
        this.onFavouriteButtonClickListener = onFavouriteButtonClickListener;
    }
}
