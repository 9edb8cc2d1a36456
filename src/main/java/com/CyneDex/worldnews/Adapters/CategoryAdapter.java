/*
 * Displays a fixed set of seven category labels as RecyclerView rows and gives the row at
 * selectedCategoryPosition a different background from the rest. The labels passed to the
 * constructor are what the user sees. getCategoryById maps the same index to a fixed English
 * category name, so label i and name i must stand for the same category. A tap only reports the
 * row position to the registered listener. The caller chooses the selection, calls
 * setSelectedCategoryPosition, and then refreshes the adapter.
 */
package com.CyneDex.worldnews.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.CyneDex.worldnews.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {
    /**
     * Display labels in constructor order. Their size, seven, is the row count.
     */
    private List<String> categories = new ArrayList<>();
    /**
     * Fixed names looked up by row index, whatever label sits there. For example, index 2 always
     * yields "Technology", even if the third constructor argument is a translated label.
     */
    private List<String> allCategories;
    private onClickCategoryListener onClickCategoryListener;
    /**
     * Starts at 0, so the first label is drawn as selected until the caller changes it.
     */
    private int selectedCategoryPosition;

    public CategoryAdapter(String category1, String category2, String category3,String category4,
                           String category5,String category6, String category7) {
        categories.add(category1);
        categories.add(category2);
        categories.add(category3);
        categories.add(category4);
        categories.add(category5);
        categories.add(category6);
        categories.add(category7);

        allCategories = new ArrayList<>();

        allCategories.add("General");
        allCategories.add("Sports");
        allCategories.add("Technology");
        allCategories.add("Health");
        allCategories.add("Entertainment");
        allCategories.add("Business");
        allCategories.add("Science");

        this.selectedCategoryPosition = 0;
    }

    /**
     * Only stores the index. Rows show the new background only when they are bound again, so the
     * caller has to notify the adapter afterwards.
     */
    public void setSelectedCategoryPosition(int selectedCategoryPosition) {
        this.selectedCategoryPosition = selectedCategoryPosition;
    }

    public int getCategoryItemsAmount(){
        return categories.size();
    }

    /**
     * Accepts only 0 to 6. Any other index throws IndexOutOfBoundsException.
     */
    public String getCategoryById(int i){
        return allCategories.get(i);
    }

    @Override
    public CategoryAdapter.CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item,parent,false);
        return new CategoryHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryAdapter.CategoryHolder holder, int position) {
        holder.textViewCategory.setText(categories.get(position));

        // Both branches set a background explicitly because a recycled holder would otherwise keep
        // the background of the row it showed before.
        if (position == selectedCategoryPosition){
            holder.textViewCategory.setBackgroundResource(R.drawable.rounded_textview_selected_category);
        } else{
            holder.textViewCategory.setBackgroundResource(R.drawable.rounded_textview_not_selected_category);
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public class CategoryHolder extends RecyclerView.ViewHolder{
        private TextView textViewCategory;

        public CategoryHolder(@NonNull View itemView) {
            super(itemView);
            textViewCategory = itemView.findViewById(R.id.textViewCategory);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a listener, taps are ignored. The position passed on is the holder's
                    // current adapter position, which RecyclerView reports as NO_POSITION (-1)
                    // when the holder has no position.
                    if (onClickCategoryListener != null){
                        onClickCategoryListener.onClickCategory(getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface onClickCategoryListener{
        void onClickCategory(int position);
    }

    public void setOnClickCategoryListener(onClickCategoryListener onClickCategoryListener) {
        this.onClickCategoryListener = onClickCategoryListener;
    }
}
