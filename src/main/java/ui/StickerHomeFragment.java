/*
 * Shows sticker packs in a three-column grid with All, Free and Paid tabs, plus horizontal
 * trending and recommended lists filled from Firebase Remote Config. Packs arrive through the
 * constructor. displayedPacks holds the current tab's selection and is rebuilt from freePacks and
 * paidPacks on each tab tap. initViews wires the views and draws the grid, and it starts the
 * remote fetch only when storage permission is granted. The fetched JSON is parsed into
 * StickerPack objects, saved with Hawk and bound to the side lists. These results arrive
 * asynchronously, so the adapter setters check that the fragment still has an activity.
 */
package ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.stickers.ui.FirebaseStickerPackAdapter;
import app.stickers.ui.StickerPackAdapter;

import christianwastickers.whatsappstickers.jesus.christian.free.R;

import com.example.samplestickerapp.Sticker;
import com.example.samplestickerapp.StickerPack;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.orhanobut.hawk.Hawk;

import utils.AppConfig;
import utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerHomeFragment extends Fragment implements View.OnClickListener {

    TextView tabAll, tabFree, tabPaid, trendingTitle;
    RecyclerView stickerList, recommendedList, trendingList;

    /**
     * freePacks and paidPacks are the source lists for the tabs; both constructors replace these
     * initial empty lists.
     */
    ArrayList<StickerPack> freePacks = new ArrayList<>();
    ArrayList<StickerPack> paidPacks = new ArrayList<>();
    /**
     * The packs currently in the grid. Every tab switch clears it and refills it from the two
     * source lists.
     */
    ArrayList<StickerPack> displayedPacks = new ArrayList<>();
    StorageReference storage;

    /**
     * The fragment manager restores the fragment through this; HomeActivity then puts one with its
     * packs in its place.
     */
    public StickerHomeFragment() {
        this(new ArrayList<>(), new ArrayList<>());
    }

    /**
     * Keeps the given lists by reference rather than copying them. displayedPacks starts as free
     * packs followed by paid ones, which matches the All tab. For example, 4 free and 2 paid packs
     * give 6 cells in the grid.
     */
    public StickerHomeFragment(ArrayList<StickerPack> freePacks, ArrayList<StickerPack> paidPacks) {
        this.freePacks = freePacks;
        this.paidPacks = paidPacks;
        displayedPacks.addAll(this.freePacks);
        displayedPacks.addAll(this.paidPacks);
        storage = FirebaseStorage.getInstance().getReference();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        tabAll = view.findViewById(R.id.txtTabAll);
        tabFree = view.findViewById(R.id.txtTabFree);
        tabPaid = view.findViewById(R.id.txtTabPaid);
        trendingTitle = view.findViewById(R.id.txtTitleTrending);

        stickerList = view.findViewById(R.id.recyclerview_stickers);
        trendingList = view.findViewById(R.id.recyclerview_stickers_trending);
        recommendedList = view.findViewById(R.id.recyclerview_stickers_recommanded);

        tabAll.setOnClickListener(this);
        tabFree.setOnClickListener(this);
        tabPaid.setOnClickListener(this);

        // Three-column vertical grid for the main pack list.
        stickerList.setLayoutManager(new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false));
        stickerList.setItemAnimator(new DefaultItemAnimator());

        trendingList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        trendingList.setItemAnimator(new DefaultItemAnimator());

        recommendedList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recommendedList.setItemAnimator(new DefaultItemAnimator());

        // The grid is filled before the permission check, so local packs appear whether or not the
        // remote lists load.
        showStickers(displayedPacks);

        // Without storage permission there is no remote fetch, and both side lists stay hidden.
        if (FileUtils.hasStoragePermission(requireActivity())) {
            loadFirebaseStickers();
            setTrendingHidden(false);
            setRecommendedHidden(false);
        } else {
            setTrendingHidden(true);
            setRecommendedHidden(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Switches on the tapped view's id; any other id is ignored.
        switch (v.getId()) {
            case R.id.txtTabAll:
                showAllTab();
                break;
            case R.id.txtTabFree:
                showFreeTab();
                break;
            case R.id.txtTabPaid:
                showPaidTab();
                break;

        }
    }

    /**
     * All shows free then paid packs and makes the trending title and list visible again; Free and
     * Paid hide them.
     */
    private void showAllTab() {
        displayedPacks.clear();
        displayedPacks.addAll(freePacks);
        displayedPacks.addAll(paidPacks);
        showStickers(displayedPacks);
        updateTabStyles(tabAll, tabFree, tabPaid);
        trendingTitle.setVisibility(View.VISIBLE);
        trendingList.setVisibility(View.VISIBLE);
    }

    private void showFreeTab() {
        displayedPacks.clear();
        displayedPacks.addAll(freePacks);
        showStickers(displayedPacks);
        updateTabStyles(tabFree, tabAll, tabPaid);
        trendingTitle.setVisibility(View.GONE);
        trendingList.setVisibility(View.GONE);
    }

    private void showPaidTab() {
        updateTabStyles(tabPaid, tabAll, tabFree);
        displayedPacks.clear();
        displayedPacks.addAll(paidPacks);
        showStickers(displayedPacks);
        trendingTitle.setVisibility(View.GONE);
        trendingList.setVisibility(View.GONE);
    }

    /**
     * The first argument gets the selected background and white text. The other two lose their
     * background and take the tab_selected color.
     */
    private void updateTabStyles(TextView selectedTab, TextView other1, TextView other2) {
        selectedTab.setBackground(getResources().getDrawable(R.drawable.tab_selected_bg));
        other1.setBackground(null);
        other2.setBackground(null);

        selectedTab.setTextColor(getResources().getColor(R.color.white));
        other1.setTextColor(getResources().getColor(R.color.tab_selected));
        other2.setTextColor(getResources().getColor(R.color.tab_selected));
    }

    /**
     * Builds a new adapter on each call instead of updating the existing one. A null list hides
     * the grid instead of binding it.
     */
    private void showStickers(ArrayList<StickerPack> list) {
        if (list != null) {
            stickerList.setVisibility(View.VISIBLE);
            StickerPackAdapter stickerPackAdapter = new StickerPackAdapter(requireActivity(), list);
            stickerList.setAdapter(stickerPackAdapter);
        } else {
            stickerList.setVisibility(View.GONE);
        }
    }

    /**
     * fetchAndActivate runs asynchronously. The completion listener is tied to the activity, so
     * the library drops it once that activity stops. On success, two config keys are each parsed
     * as pack JSON, and the combined list (trending first) is stored in Hawk under
     * "sticker_packs_firebase". An unsuccessful task does nothing in onComplete, and the failure
     * listener only logs.
     */
    private void loadFirebaseStickers() {
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(requireActivity(), new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            String trendingJson = remoteConfig.getString("stickerapp_trending");
                            String recommendedJson = remoteConfig.getString("stickerapp_recommended");
                            ArrayList<StickerPack> trending = parseStickerPacks(trendingJson);
                            ArrayList<StickerPack> recommended = parseStickerPacks(recommendedJson);
                            ArrayList<StickerPack> allFirebasePacks = new ArrayList<>();
                            allFirebasePacks.addAll(trending);
                            allFirebasePacks.addAll(recommended);
                            Hawk.put("sticker_packs_firebase", allFirebasePacks);
                            // Only non-empty results are bound; an empty result leaves that list
                            // as initViews set it.
                            if (trending.size() > 0)
                                setTrendingAdapter(trending);
                            if (recommended.size() > 0)
                                setRecommendedAdapter(recommended);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        AppConfig.log("==== onFailure : " + e.getMessage());

                    }
                });

    }

    /**
     * Expects an object with a "sticker_packs" array. Each pack needs identifier, name,
     * tray_image_file, publisher_email, publisher_website, privacy_policy_website and a "stickers"
     * array. Each sticker needs image_file and an "emojis" array. A missing key or malformed text
     * throws JSONException, which ends the loop: packs completed before the error are returned,
     * and the failing pack and everything after it are dropped. Text that is not a JSON object
     * yields an empty list.
     */
    private ArrayList<StickerPack> parseStickerPacks(String jsonString) {
        ArrayList<StickerPack> stickerPacks = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray jsonArray = jsonObject.getJSONArray("sticker_packs");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject pack = jsonArray.getJSONObject(i);
                String identifier = pack.getString("identifier");
                String name = pack.getString("name");
                String trayImageFile = pack.getString("tray_image_file");
                // getString throws when the key is absent, so publisher_email must be present even
                // though its value is not kept.
                pack.getString("publisher_email");
                String publisherWebsite = pack.getString("publisher_website");
                String privacyPolicyWebsite = pack.getString("privacy_policy_website");
                String traySticker = stickerNameFromUrl(trayImageFile, name);
                StickerPack packModel = new StickerPack(identifier, name, name, traySticker, "", publisherWebsite, privacyPolicyWebsite, trayImageFile);
                ArrayList<Sticker> stickers = new ArrayList<>();
                JSONArray jsonStickers = pack.getJSONArray("stickers");
                for (int j = 0; j < jsonStickers.length(); j++) {
                    JSONObject sticker = jsonStickers.getJSONObject(j);
                    String imageFile = sticker.getString("image_file");
                    JSONArray jsonEmojis = sticker.getJSONArray("emojis");
                    List<String> emojis = new ArrayList<>(2);
                    for (int k = 0; k < jsonEmojis.length(); k++) {
                        emojis.add(jsonEmojis.getString(k));
                    }
                    String modelLabel = stickerNameFromUrl(imageFile, name);
                    stickers.add(new Sticker(modelLabel, emojis, imageFile));
                }
                packModel.setStickers(stickers);
                // Each pack's stickers are also stored in Hawk under the pack identifier, which
                // happens only after all of that pack's stickers have parsed.
                Hawk.put(packModel.identifier, stickers);
                stickerPacks.add(packModel);
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }
        return stickerPacks;
    }

    // Takes the last path segment of the URL and strips encoded separators, the pack name and "tray".
    private String stickerNameFromUrl(String imageFile, String packName) {
        // Worked example: for "a/o/Faith%2Ftray_Faith.png?alt=media" and pack name "Faith",
        // splitting on "?" leaves "a/o/Faith%2Ftray_Faith.png". The last segment is
        // "Faith%2Ftray_Faith.png". Removing "%2F" gives "Faithtray_Faith.png", removing every
        // "Faith" gives "tray_.png", and removing "tray" gives "_.png".
        String path = imageFile.split("\\?")[0];
        String[] segments = path.split("/");
        String fileName = segments[segments.length - 1];
        return fileName.replace("%2F", "").replace("%20", "").replace(packName, "").replace("tray", "");
    }

    /**
     * Skips binding when the fragment no longer has an activity, because requireActivity would
     * throw. A non-empty list shows the recommended list with a new adapter, and an empty one
     * hides it.
     */
    private void setRecommendedAdapter(ArrayList<StickerPack> list) {
        if (getActivity() != null) {
            if (list.size() > 0) {
                AppConfig.log("==== setTrendingFirebaseStickerAdapter : " + list.size());
                setRecommendedHidden(false);
                FirebaseStickerPackAdapter stickerPackAdapter = new FirebaseStickerPackAdapter(requireActivity(), list);
                recommendedList.setAdapter(stickerPackAdapter);
            } else {
                setRecommendedHidden(true);
            }
        }
    }

    /**
     * Same rules as setRecommendedAdapter; here showing or hiding also covers the trending title.
     */
    private void setTrendingAdapter(ArrayList<StickerPack> list) {
        if (getActivity() != null) {
            if (list.size() > 0) {
                AppConfig.log("==== setTrendingFirebaseStickerAdapter : " + list.size());
                setTrendingHidden(false);
                FirebaseStickerPackAdapter stickerPackAdapter = new FirebaseStickerPackAdapter(requireActivity(), list);
                trendingList.setAdapter(stickerPackAdapter);
            } else {
                setTrendingHidden(true);
            }
        }
    }

    // Passing true hides the list.
    private void setRecommendedHidden(boolean isHidden) {
        recommendedList.setVisibility(isHidden ? View.GONE : View.VISIBLE);
    }

    // Passing true hides the list and its title.
    private void setTrendingHidden(boolean isHidden) {
        trendingList.setVisibility(isHidden ? View.GONE : View.VISIBLE);
        trendingTitle.setVisibility(isHidden ? View.GONE : View.VISIBLE);
    }

}
