/*
 * Lets the user pick one game category from a three-column grid and hands the choice back to the
 * caller. The list starts empty and is filled on the main thread from two sources, the local Room
 * table and the server. Each answer replaces the contents of the same list object the adapter
 * holds, so whichever arrives last is shown. A click stores the category as a RESULT_OK extra and
 * leaves 300 ms later through onBackPressed. The back key and the bound back callback use the same
 * path, which writes the shown list back to the table and settles the result before finishing.
 */
package com.duowan.golive.choose.game;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.duowan.golive.R;
import com.duowan.golive.common.base.BaseActivity;
import com.duowan.golive.common.config.BasicConfig;
import com.duowan.golive.common.log.LogFacade;
import com.duowan.golive.common.utils.NetworkUtils;
import com.duowan.golive.data.db.GoliveDatabase;
import com.duowan.golive.data.model.GameCategory;
import com.duowan.golive.data.source.remote.http.HttpUtils;
import com.duowan.golive.databinding.GameActivityBinding;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class GameActivity extends BaseActivity {
    private GameActivityBinding binding;
    private GameCategoryAdapter adapter;
    private List<GameCategory> categories;
    /**
     * Category chosen before this screen opened, read from the intent extra; items with its id
     * start checked, and it decides the result when nothing is clicked.
     */
    private GameCategory selectedCategory;
    /**
     * Stays null until an item is clicked; updateResult reads that to tell whether a result was
     * already set.
     */
    private Intent resultIntent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_game);
        initViews();
    }

    private void initViews() {
        binding.setCallback(new BackHandler());
        selectedCategory = (GameCategory) getIntent().getSerializableExtra("selectGameCategory");

        // Must run before the adapter is built, because it creates the list the adapter is given.
        // Its answers are delivered through the main-thread scheduler, so they are handled only
        // after this method returns and adapter is set.
        loadCategories();

        RecyclerView gameList = findViewById(R.id.rv_choose_game);
        gameList.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new GameCategoryAdapter(categories);
        adapter.setListener((rootView, position) -> {
            resultIntent = new Intent();
            // The category at the clicked position goes into the result extra; the adapter has
            // already marked it as the only checked one.
            resultIntent.putExtra("gameCategory", categories.get(position));
            setResult(RESULT_OK, resultIntent);
            // Finishes 300 ms after the click rather than at once; onTick does nothing, only
            // onFinish acts.
            new CountDownTimer(300, 300) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    onBackPressed();
                }
            }.start();
        });
        gameList.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // Order matters: the list is saved first, then updateResult may replace the result code,
        // and only then does super finish the activity, so the result is set before it is
        // delivered.
        saveCategories();
        updateResult(selectedCategory);
        super.onBackPressed();
    }

    private void loadCategories() {
        categories = new ArrayList<>();
        // Reads the cached table; this subscription ends at the first pause, so the cache cannot
        // refill the list once the screen is left.
        addDisposable(GoliveDatabase.Companion.getInstance(BasicConfig.getInstance().getContext()).gameCategorysDao()
                .getGameCategory().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(this.<List<GameCategory>>bindUntilEvent(ActivityEvent.PAUSE)).subscribe(cachedCategories -> {
                    // An empty or null cache changes nothing, so the loading bar stays until the
                    // server answers or the network check hides it.
                    if (cachedCategories != null && cachedCategories.size() > 0) {
                        binding.loadingBar.setVisibility(View.INVISIBLE);
                        categories.clear();
                        for (GameCategory category : cachedCategories) {
                            if (selectedCategory != null && category.getId() == selectedCategory.getId()) {
                                category.setCheck(true);
                            } else {
                                category.setCheck(false);
                            }
                        }
                        categories.addAll(cachedCategories);
                        adapter.notifyDataSetChanged();
                    }
                    LogFacade.info("GameActivity", "getGameCategory " + cachedCategories.toString());
                }, throwable -> LogFacade.info("GameActivity", "room读取失败")));

        // Without a network, only the bar is hidden and a toast shown; the server request below is
        // still made and its failure only logged.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            binding.loadingBar.setVisibility(View.INVISIBLE);
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
        }
        HttpUtils.getInstance().getGameServer().getGoLiveCategory().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle()).subscribe(gameRoot -> {
            binding.loadingBar.setVisibility(View.INVISIBLE);
            categories.clear();
            LogFacade.info("GameActivity", "getGoLiveCategory " + gameRoot.toString());
            // priority records each category's place in the server's order: the first gets 0, the
            // third gets 2. It is stored with the list when saveCategories runs.
            int priority = 0;
            for (GameCategory category : gameRoot.getData().getCategorys()) {
                if (selectedCategory!= null && category.getId() == selectedCategory.getId()) {
                    category.setCheck(true);
                } else {
                    category.setCheck(false);
                }
                category.setPriority(priority);
                priority++;
            }
            // Server data replaces whatever the cache put in the list.
            categories.addAll(gameRoot.getData().getCategorys());
            adapter.notifyDataSetChanged();
        }, throwable -> LogFacade.info("GameActivity",  "gameCategorysDao insertAll" + throwable.toString()));
    }


    /**
     * Reports result code 100 only when nothing was clicked and the earlier choice is not in the
     * current list by GameCategory equality; otherwise the RESULT_OK from a click, or no result
     * from this code, stands.
     */
    private void updateResult(GameCategory selectedCategory) {
        if (resultIntent == null && selectedCategory != null && !categories.contains(selectedCategory)) {
            setResult(100);
        }
    }

    /**
     * Set as the layout's callback so its back control goes through onBackPressed, and so saves
     * and sets the result like the back key.
     */
    public class BackHandler {
        public void onBack() {
            onBackPressed();
        }
    }

    public void saveCategories() {
        // Delete then insert, on the io thread, of a copy taken here, so an answer that refills the
        // list meanwhile does not change what is saved. The table ends up holding exactly the list
        // shown; while nothing is shown yet, the stored list is kept.
        List<GameCategory> shown = new ArrayList<>(categories);
        if (shown.isEmpty()) {
            return;
        }
        Completable.fromAction(() -> {
            GoliveDatabase.Companion.getInstance(BasicConfig.getInstance().getContext()).gameCategorysDao().deleteGameCategorys();
            GoliveDatabase.Companion.getInstance(BasicConfig.getInstance().getContext()).gameCategorysDao().insertAll(shown);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
        }, throwable -> LogFacade.info("GameActivity", "insertAll failed" + throwable.toString()));
    }



}
