/*
 * Binds search results, as News items, to rows showing the source name, title, relative publish
 * time, and share and favourite buttons. The title part matching the search term q is highlighted.
 * The list passed to setNewsList is held directly, and addAll appends further pages into that same
 * list. The bottom listener asks for more once the user nears the end of a list of at least twenty
 * results. Row, share and favourite taps report the row position to optional listeners, and the
 * caller resolves each position against getNewsList.
 */
package com.CyneDex.worldnews.Adapters;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.CyneDex.worldnews.Data.News;
import com.CyneDex.worldnews.MainActivity;
import com.CyneDex.worldnews.R;
import com.CyneDex.worldnews.Utils.TimeAgo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.SearchResultHolder> {
    /**
     * Held by reference after setNewsList, so it is the caller's list object that grows in addAll.
     */
    private List<News> newsList = new ArrayList<>();
    private onNewsClickListener onNewsClickListener;
    private onComeToBottomListener onComeToBottomListener;
    private onShareButtonClickListener onShareButtonClickListener;
    private onFavouriteButtonClickListener onFavouriteButtonClickListener;
    /**
     * Search term used only for highlighting. While it is null, titles are shown plain.
     */
    private String q;

    public void setNewsList(List<News> newsList) {
        this.newsList = newsList;
        notifyDataSetChanged();
    }

    /**
     * Appends a further page to the current list and rebinds all rows.
     */
    public void addAll(List<News> newsList){
        this.newsList.addAll(newsList);
        notifyDataSetChanged();
    }

    public List<News> getNewsList(){
        return newsList;
    }

    public void setQ(String q) {
        this.q = q;
    }

    @Override
    public SearchResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_item,parent,false);
        return new SearchResultHolder(view);
    }

    @Override
    public void onBindViewHolder(SearchResultHolder holder, int position) {
        // Binding any of the last three rows of a list of 20 or more asks for more. With 25 items,
        // that means positions 22 to 24.
        if (position > newsList.size() - 4 && onComeToBottomListener != null && newsList.size() >= 20){
            onComeToBottomListener.onComeToBottom();
        }

        holder.textViewSourceName.setText(newsList.get(position).getSourceName());

        String newsText = newsList.get(position).getTitle();
        // The first case-insensitive occurrence of q gets a magenta background. For example, q
        // "mars" in "New Mars rover" covers indices 4 to 8.
        if (q != null && newsText.toLowerCase().contains(q.toLowerCase())){
            int start = newsText.toLowerCase().indexOf(q.toLowerCase());
            int end =  start + q.length();

            Spannable spannable = new SpannableString(newsText);
            BackgroundColorSpan highlightSpan = new BackgroundColorSpan(Color.MAGENTA);
            spannable.setSpan(highlightSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.textViewTitle.setText(spannable);
        } else {
            holder.textViewTitle.setText(newsText);
        }

        String date = newsList.get(position).getPublishedAt();
        // Rewrites "2021-03-04T05:06:07Z" as "2021/03/04 05:06:07" to match the formatter pattern.
        date = date.replace("-","/");
        date = date.replace("T"," ");
        date = date.replace("Z","");
        // Makes UTC the default zone for the whole process before building the formatter, so it
        // parses in UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date myDate = null;
        try {
            myDate = simpleDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // If parsing fails, myDate stays null and the time text is left empty.
        long timeInMillis = myDate != null ? myDate.getTime() : 0;
        String timeAgo = myDate != null ? TimeAgo.getTimeAgo(timeInMillis) : "";

        holder.textViewPublishedAt.setText(timeAgo);

        // Favourite status is looked up by title, matching how the icon is chosen for the same
        // item elsewhere.
        if (MainActivity.isFavourite(newsList.get(position).getTitle())){
            holder.imageViewFavouriteButton.setImageResource(R.drawable.ic_favourite_filled_24);
        } else {
            holder.imageViewFavouriteButton.setImageResource(R.drawable.ic_not_favourite_24);
        }
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

    public class SearchResultHolder extends RecyclerView.ViewHolder{
        private TextView textViewSourceName;
        private TextView textViewTitle;
        private TextView textViewPublishedAt;
        private ImageView imageViewShareButton;
        private ImageView imageViewFavouriteButton;

        public SearchResultHolder(@NonNull View itemView) {
            super(itemView);
            textViewSourceName = itemView.findViewById(R.id.textViewSourceName);
            textViewTitle  = itemView.findViewById(R.id.textViewTitle);
            textViewPublishedAt = itemView.findViewById(R.id.textViewPublishedAt);
            imageViewShareButton = itemView.findViewById(R.id.imageViewShareButton);
            // This layout's favourite button has a different view id from the one NewsAdapter
            // looks up.
            imageViewFavouriteButton = itemView.findViewById(R.id.imageViewFavoriteButton);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A missing listener makes the tap a no-op. The position is relative to
                    // newsList as it is at tap time.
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

    public void setOnShareButtonClickListener(onShareButtonClickListener onShareButtonClickListener) {
        this.onShareButtonClickListener = onShareButtonClickListener;
    }

    public interface onFavouriteButtonClickListener{
        void onFavouriteButtonClick(int position);
    }

    public void setOnFavouriteButtonClickListener(SearchResultAdapter.onFavouriteButtonClickListener onFavouriteButtonClickListener) {
        this.onFavouriteButtonClickListener = onFavouriteButtonClickListener;
    }
}
