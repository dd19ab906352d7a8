/*
 * Shows a floating, draggable button in a system overlay window that opens a full-screen panel for
 * estimating a Pokémon's IV combinations from species, trainer level, Pokémon level, CP and HP.
 * The slider listeners form a chain: the trainer level sets the level slider's range, the level
 * slider recomputes the CP and HP ranges, and the CP and HP sliders set the values that the
 * calculate button passes to IvCalculations. show() builds the views, restores saved settings and
 * adds both windows once, guarded by the initialized flag; remove() takes them off and clears it.
 * While the panel is visible it shows an AdManager ad and falls back to an AdMob AdView if that ad
 * fails to load.
 */
package com.obdeto.app.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.andcreate.app.iv_calculator.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.obdeto.app.ad.AdManager;
import com.obdeto.app.adapter.PokemonNameAdapter;
import com.obdeto.app.model.IvPattern;
import com.obdeto.app.model.PokemonStats;
import com.obdeto.app.util.touch.TouchFeedbackListener;
import com.obdeto.app.util.ClipboardHelper;
import com.obdeto.app.util.AnalyticsLogger;
import com.obdeto.app.util.IvCalculations;
import com.obdeto.app.util.PokemonRepository;
import com.obdeto.app.util.SettingsStore;

import java.util.List;

/**
 * One instance per process, reached through getInstance; every view field is filled by
 * setupViews() and stays null until show() has run.
 */
public class IvCalculatorOverlay {
    /**
     * Created on the first getInstance call; later calls return it and ignore the Context they
     * pass.
     */
    private static IvCalculatorOverlay instance = null;
    /**
     * Window type shared by both overlay windows; the static block below replaces it with
     * TYPE_PHONE on Android N (API 24) and above.
     */
    private static int windowType = WindowManager.LayoutParams.TYPE_TOAST;
    private static final String TAG = IvCalculatorOverlay.class.getSimpleName();

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            windowType = WindowManager.LayoutParams.TYPE_PHONE;
        }
    }

    private Context context;
    private WindowManager windowManager;



    /**
     * Scrolled to the top whenever the panel is toggled, and scrolled down after a result is
     * shown.
     */
    private ScrollView scrollView;

    private AppCompatTextView currentNameView;

    private LinearLayout nameSelectLayout;
    private GridView nameGridView;

    private ImageView floatingButton;

    /**
     * Root of the full-screen panel window; its visibility is what togglePanel flips and reads.
     */
    private View panelView;

    /**
     * Slot for the AdManager ad; hidden when that ad fails so the AdMob view can take its place.
     */
    private FrameLayout adLayout;
    /**
     * Non-null only while an AdMob ad is loaded; loadAdView checks this so the AdMob view is
     * loaded at most once until destroyAdView clears it.
     */
    private AdView adView;
    private AdManager adManager;

    private LinearLayout resultLayout;
    private AppCompatTextView scoreValue;
    private AppCompatTextView scorePercentValue;
    private LinearLayout patternLayout;

    /**
     * Guards show() so the views are built and added to the window only once; reset by remove().
     */
    private boolean initialized = false;
    /**
     * Index into PokemonRepository, set by the name grid and read whenever CP/HP ranges or IVs are
     * computed.
     */
    private int selectedPokemonIndex = 0;
    /**
     * Trainer level from 1 to 40, taken as spinner position + 1.
     */
    private int trainerLevel = 5;
    /**
     * Pokémon level in half steps, derived from the level slider as (progress + 2) * 0.5 with a
     * floor of 1.0.
     */
    private float pokemonLevel = 3.0f;
    /**
     * The CP slider runs from 0 to maxCp - minCp, so the chosen CP is always minCp + progress.
     */
    private int minCp;
    private int maxCp;
    private int cp;
    /**
     * Same scheme as CP: currentHp is minHp + the HP slider's progress.
     */
    private int minHp;
    private int maxHp;
    private int currentHp;

    private AppCompatButton nameButton;
    private Spinner trainerLevelSpinner;
    private LevelArcView levelArcView;
    private AppCompatTextView levelTextView;
    private SeekBar levelSeekBar;
    private AppCompatImageView levelMinusButton;
    private AppCompatImageView levelPlusButton;
    private AppCompatTextView cpTextView;
    private SeekBar cpSeekBar;
    private AppCompatImageView cpMinusButton;
    private AppCompatImageView cpPlusButton;
    private AppCompatTextView hpTextView;
    private SeekBar hpSeekBar;
    private AppCompatImageView hpMinusButton;
    private AppCompatImageView hpPlusButton;
    private AppCompatButton calculateButton;
    private AppCompatImageView nameSelectCancelButton;

    /**
     * Private so instances come only from getInstance.
     */
    private IvCalculatorOverlay(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public static IvCalculatorOverlay getInstance(Context context) {
        if (instance == null) {
            instance = new IvCalculatorOverlay(context);
        }
        return instance;
    }

    /**
     * Writes the level into a formatted string resource; the CP and HP helpers below also pass the
     * current min and max so the label shows the allowed range.
     */
    private void setLevelLabel(float level) {
        levelTextView.setText(context.getString(R.string.text_label_pokemon_level, level));
    }

    private void setCpLabel(int cp) {
        cpTextView.setText(context.getString(R.string.text_label_cp, cp, minCp, maxCp));
    }

    private void setHpLabel(int hp) {
        hpTextView.setText(context.getString(R.string.text_label_hp, hp, minHp, maxHp));
    }

    private void setupViews() {
        setupFloatingButton();
        setupPanel();
    }

    /**
     * Inflates the floating button and gives it a touch listener that drags it, treats a short tap
     * as a toggle of the panel, and snaps it to the nearer side edge on release.
     */
    private void setupFloatingButton() {
        LayoutInflater inflater = LayoutInflater.from(context);
        floatingButton = (ImageView) inflater.inflate(R.layout.view_overlay_swich, null);
        floatingButton.setOnTouchListener(new View.OnTouchListener() {

            /** ViewをクリックしたときのX座標Raw */
            private int downRawX;
            /** ViewをクリックしたときのY座標Raw */
            private int downRawY;
            /** ViewをクリックしたときのWindowsManagerのx値 */
            private int startX;
            /** ViewをクリックしたときのWindowsManagerのy値 */
            private int startY;

            /**
             * ドラッグの座標値が画面の幅より右か左かによって、最終的に画面端についてスナップさせる処理
             */
            private void snapToEdge(View v, int curRawX) {
                // Decides the snap side from the finger's raw X at release, not from the view's
                // left edge: on a 1080 px wide display, a release at x=500 (≤ 540) snaps to x=0,
                // while x=700 snaps to 1080 minus the button width.
                WindowManager.LayoutParams params =
                        (WindowManager.LayoutParams) v.getLayoutParams();
                // ディスプレイサイズ
                Point displaySize = new Point();
                windowManager.getDefaultDisplay().getSize(displaySize);
                // 画面の半分より右側か左側か
                if (curRawX <= displaySize.x / 2) {
                    // 左の画面端に近いので0にする
                    params.x = 0;
                } else {
                    // 右の画面端に近いので右端に寄せる
                    params.x = displaySize.x - v.getWidth();
                }
                // The y offset is kept as dragged; only x is snapped, and the snapped position is
                // saved so createFloatingParams can restore it next time.
                windowManager.updateViewLayout(v, params);
                // オーバーレイを表示する場所を保存する
                Point position = new Point(params.x, params.y);
                SettingsStore.saveOverlayPosition(context, position);
            }

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Raw coordinates are screen-absolute, so the drag delta stays correct even though
                // the window itself moves under the finger.
                WindowManager.LayoutParams params =
                        (WindowManager.LayoutParams) view.getLayoutParams();
                int curRawX = (int) event.getRawX();
                int curRawY = (int) event.getRawY();

                switch (event.getAction()) {
                // Records both the finger position and the window position at touch start; every
                // later move is computed from this pair rather than from the previous move event.
                case MotionEvent.ACTION_DOWN:
                    // 画面をクリックしたときの座標を保持（スクリーンの絶対座標）
                    downRawX = curRawX;
                    downRawY = curRawY;
                    // 画面をクリックしたときのwindowManagerの座標を保持
                    startX = params.x;
                    startY = params.y;
                    break;
                // A release within 20 px of the touch-down point in both axes counts as a tap and
                // toggles the panel; the snap below runs after both taps and drags.
                case MotionEvent.ACTION_UP:
                    int dx = curRawX - downRawX;
                    int dy = curRawY - downRawY;
                    // クリックとして判定できるように、距離を小さく設定する
                    if (Math.abs(dx) < 20
                            && Math.abs(dy) < 20) {
                        // 押されたときに表示状態を反転させる
                        togglePanel();
                    }
                    // ViewをクリックしたRaw座標がスクリーンの中央より左か右かを判定し、移動先を決定する
                    snapToEdge(view, curRawX);
                    break;
                // New window position is the start position plus the total finger travel, e.g.
                // start x=0 with the finger moved 150 px right gives params.x=150.
                case MotionEvent.ACTION_MOVE:
                    // ドラッグ中の処理
                    int diffX = curRawX - downRawX;
                    int diffY = curRawY - downRawY;

                    int newX = startX + diffX;
                    int newY = startY + diffY;
                    // 移動先の座標を設定
                    params.x = newX;
                    params.y = newY;
                    // windowマネージャーに新しい配置を教える
                    windowManager.updateViewLayout(view, params);
                    break;
                default:break;
                }

                // Returning true consumes every event, so the button needs no separate click
                // listener; taps are detected in ACTION_UP instead.
                return true;
            }
        });
    }

    /**
     * Visibility is read before it is flipped, so isPanelVisible describes the state being left:
     * ads are torn down when closing and loaded when opening.
     */
    private void togglePanel() {
        boolean isPanelVisible = panelView.getVisibility() == View.VISIBLE;
        panelView.setVisibility(isPanelVisible ? View.GONE : View.VISIBLE);
        scrollView.fullScroll(View.FOCUS_UP);
        if (isPanelVisible) {
            // 非表示にするときは広告呼び出し処理をオフにする
            if (adManager != null) {
                adManager.destroy();
            }
            // Both ad sources are released on close, so no ad keeps loading while the panel is
            // hidden.
            destroyAdView();
        } else {
            showAdLayer();
        }
    }

    /**
     * Any earlier AdManager is destroyed first so only one is active at a time; the slot is made
     * visible after the load starts.
     */
    private void showAdLayer() {
        // アマゾンの広告呼び出し処理
        if (adManager != null) {
            adManager.destroy();
        }
        adManager = new AdManager(context);
        adManager.loadAd(adLayout, new com.amazon.device.ads.AdListener() {
            @Override
            public void onAdCollapsed(AdLayout ad) {

            }

            // Once the AdManager ad is in, any AdMob view shown by an earlier failure is destroyed
            // so only one ad is on screen.
            @Override
            public void onAdLoaded(AdLayout ad, AdProperties properties) {
                // アマゾンの広告がロードされたので、AdMobが入っていた可能性のある領域を強制的に削除する
                destroyAdView();
            }

            // On failure the slot is hidden and the AdMob view in the panel is loaded instead.
            @Override
            public void onAdFailedToLoad(AdLayout ad, AdError error) {
                // アマゾンの広告が悲惨なことに
                // 広告スロットを一旦非表示にしてAdMobの広告タグを有効にしてあげる
                adLayout.setVisibility(View.GONE);
                loadAdView();
            }

            @Override
            public void onAdExpanded(AdLayout ad) {

            }
        });
        adLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing while adView is set, so repeated failures do not start a second AdMob load;
     * after destroyAdView nulls it, the next failure loads again.
     */
    private void loadAdView() {
        if (adView == null) {
            MobileAds.initialize(context, "YOUR_ADMOB_APP_ID");
            adView = (AdView) panelView.findViewById(R.id.admob_ad_view);
            adView.setVisibility(View.VISIBLE);

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            // Opening the ad closes the panel via togglePanel, which also destroys both ads
            // because the panel is visible at that moment.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    // 広告が開かれたらパネルを閉じる
                    togglePanel();
                }
            });
        }
    }

    /**
     * Nulling the field after destroy lets loadAdView reuse the panel's AdMob view on a later
     * failure.
     */
    private void destroyAdView() {
        if (adView != null) {
            adView.destroy();
            adView.setVisibility(View.GONE);
            adView = null;
        }
    }

    /**
     * Inflates the panel, finds each control and wires its listener; the sliders and spinner
     * depend on one another through shared fields, so a change in one recomputes the next.
     */
    private void setupPanel() {
        LayoutInflater inflater = LayoutInflater.from(context);
        panelView = inflater.inflate(R.layout.view_iv_calculator, null);

        levelArcView = (LevelArcView) panelView.findViewById(R.id.level_arc_view);

        scrollView = (ScrollView) panelView.findViewById(R.id.scroll_view);
        nameButton = (AppCompatButton) panelView.findViewById(R.id.pokemon_name_button);
        nameButton.setAllCaps(false);
        // Opens the name selection overlay inside the panel; it is closed by the cancel button or
        // by picking a name.
        nameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nameSelectLayout.setVisibility(View.VISIBLE);
            }
        });

        // The spinner lists 40 entries, so position i means trainer level i + 1.
        trainerLevelSpinner = (Spinner) panelView.findViewById(R.id.trainer_level_spinner);
        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(context, R.layout.spinner_item_trainer_level);
        for (int i = 1; i <= 40; i++) {
            adapter.add(String.format("  %s  ", i));
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        trainerLevelSpinner.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
        trainerLevelSpinner.setAdapter(adapter);
        trainerLevelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // トレーナーレベル変更イベント
                trainerLevel = i + 1;
                SettingsStore.saveTrainerLevel(context, trainerLevel);

                // アークにトレーナーレベルを反映する
                levelArcView.setLevel(trainerLevel);

                // ポケモンレベルを調節する
                float newPokemonLevel = Math.min(trainerLevel + 1.5f, 40.0f);
                // The slider's max is chosen so its top step maps back to exactly newPokemonLevel
                // through the (progress + 2) * 0.5 formula; trainer level 40 gives max 78, which
                // maps to level 40.0.
                levelSeekBar.setMax((int)((newPokemonLevel - 1.0f) * 2.0f));
                levelSeekBar.setProgress((int) (levelSeekBar.getMax() * 0.7f));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        levelTextView = (AppCompatTextView) panelView.findViewById(R.id.pokemon_level_textview);
        levelSeekBar = (SeekBar) panelView.findViewById(R.id.pokemon_level_seekbar);
        // Each level change rebuilds the CP and HP ranges for the selected species, so these
        // sliders must already be found before the first level change fires.
        levelSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // ポケモンレベルまわりのUIを変更する
                pokemonLevel = Math.max((i + 2) * (0.5f), 1.0f);
                setLevelLabel(pokemonLevel);
                levelArcView.setAngle(pokemonLevel);

                // CPゲージを変更する
                PokemonStats ps = PokemonRepository.getPokemon(context, selectedPokemonIndex);
                // For example minCp=400 and maxCp=450 give a CP slider max of 50 and a midpoint
                // progress of 25, so cp becomes 425.
                minCp = IvCalculations.calcMinCp(ps, pokemonLevel);
                maxCp = IvCalculations.calcMaxCp(ps, pokemonLevel);
                cpSeekBar.setMax(maxCp - minCp);
                // Moving to 0 before the midpoint makes the listener fire and recompute cp from
                // the new minCp even when the midpoint progress is the same number as before.
                cpSeekBar.setProgress(0);
                cpSeekBar.setProgress(cpSeekBar.getMax() / 2);
                setCpLabel((minCp + maxCp) / 2);

                // HPゲージを変更する
                minHp = IvCalculations.calcMinHp(ps, pokemonLevel);
                maxHp = IvCalculations.calcMaxHp(ps, pokemonLevel);
                hpSeekBar.setMax(maxHp - minHp);
                // Same two-step reset as CP, so currentHp is rebuilt from the new minHp.
                hpSeekBar.setProgress(0);
                hpSeekBar.setProgress(hpSeekBar.getMax() / 2);
                setHpLabel((minHp + maxHp) / 2);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        levelMinusButton =
                (AppCompatImageView) panelView.findViewById(R.id.pokemon_level_minus_button);
        // incrementProgressBy clamps to the slider's range, so the minus and plus buttons step the
        // level by 0.5 and stop at the ends.
        levelMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                levelSeekBar.incrementProgressBy(-1);
            }
        });

        levelPlusButton =
                (AppCompatImageView) panelView.findViewById(R.id.pokemon_level_plus_button);
        levelPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                levelSeekBar.incrementProgressBy(1);
            }
        });

        cpTextView = (AppCompatTextView) panelView.findViewById(R.id.cp_textview);
        cpSeekBar = (SeekBar) panelView.findViewById(R.id.cp_seekbar);
        cpSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The slider counts from minCp, so progress 0 is the lowest allowed CP for this
                // species and level.
                cp = minCp + i;
                setCpLabel(cp);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        cpMinusButton = (AppCompatImageView) panelView.findViewById(R.id.cp_minus_button);
        // Steps CP by one; the slider clamps the result to the current range.
        cpMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cpSeekBar.incrementProgressBy(-1);
            }
        });

        cpPlusButton = (AppCompatImageView) panelView.findViewById(R.id.cp_plus_button);
        cpPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cpSeekBar.incrementProgressBy(1);
            }
        });

        hpTextView = (AppCompatTextView) panelView.findViewById(R.id.hp_textview);
        hpSeekBar = (SeekBar) panelView.findViewById(R.id.hp_seekbar);
        hpSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // HP is offset from minHp the same way CP is offset from minCp.
                currentHp = minHp + i;
                setHpLabel(currentHp);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        hpMinusButton = (AppCompatImageView) panelView.findViewById(R.id.hp_minus_button);
        hpMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hpSeekBar.incrementProgressBy(-1);
            }
        });

        hpPlusButton = (AppCompatImageView) panelView.findViewById(R.id.hp_plus_button);
        hpPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hpSeekBar.incrementProgressBy(1);
            }
        });

        calculateButton = (AppCompatButton) panelView.findViewById(R.id.iv_calculate_button);
        // Reads the current species, level, CP and HP fields and lists every IV combination that
        // IvCalculations returns, with a summary of the total range.
        calculateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.logEvent(context, "iv_calculate", null);
                // A CP or HP of 10 stops here: the result is hidden and the user is told to power
                // up instead of getting a list.
                if (cp == 10 || currentHp == 10) {
                    // CPまたはHPが10ならパワーアップを促す警告を出す
                    resultLayout.setVisibility(View.INVISIBLE);
                    Toast.makeText(context, R.string.toast_message_need_powerup, Toast.LENGTH_SHORT).show();
                    return;
                }
                PokemonStats ps = PokemonRepository.getPokemon(context, selectedPokemonIndex);
                List<IvPattern> patterns = IvCalculations.calcIvPatterns(ps, pokemonLevel, cp, currentHp);
                // An empty list takes the else branch, which hides the result and shows a toast.
                if (patterns.size() > 0) {
                    // IV合計の最小値と最大値を求める
                    int minIvSum = 45;
                    int maxIvSum = 0;
                    for (int i = 0; i < patterns.size(); i++) {
                        IvPattern pattern = patterns.get(i);
                        minIvSum = Math.min(pattern.getTotal(), minIvSum);
                        maxIvSum = Math.max(pattern.getTotal(), maxIvSum);
                    }
                    // 計算されたIVを確定して表示する
                    String score = minIvSum == maxIvSum
                            ? minIvSum + "/45" : minIvSum + "-" + maxIvSum + "/45";
                    scoreValue.setText(score);
                    // Truncating cast: 30/45 gives 66.67, shown as 66; with 33 as the max the text
                    // is "66-73%".
                    int percentMin = (int) (minIvSum / 45.0f * 100.0f);
                    String scorePercent = minIvSum == maxIvSum
                            ? percentMin + "%" : percentMin + "-"
                            + (int) (maxIvSum / 45.0f * 100.0f) + "%";
                    scorePercentValue.setText(scorePercent);
                    // Scrolls down so the result area just made visible comes into view.
                    scrollView.smoothScrollBy(0, 1000);
                    resultLayout.setVisibility(View.VISIBLE);

                    // IVの組み合わせを一覧表示する
                    patternLayout.removeAllViews();
                    for (int i = 0; i < patterns.size(); i++) {
                        final IvPattern pattern = patterns.get(i);
                        final AppCompatTextView patternView =
                                (AppCompatTextView) inflater.inflate(
                                        R.layout.view_iv_pattern, null);
                        String atk = "ATK " + pattern.getAttack();
                        String def = "DEF " + pattern.getDefense();
                        String sta = "STA " + pattern.getStamina();
                        patternView.setText(atk + " / " + def + " / " + sta);
                        patternView.setOnTouchListener(new TouchFeedbackListener());
                        // The listener keeps its own copy of the pattern through withPattern, so
                        // each row copies its own values.
                        patternView.setOnClickListener(
                                new View.OnClickListener() {
                                    private IvPattern pattern;

                                    public View.OnClickListener withPattern(IvPattern pattern) {
                                        this.pattern = pattern;
                                        return this;
                                    }

                                    @Override
                                    public void onClick(View view) {
                                        // Copies the IVs as "attack/defense/stamina" to the
                                        // clipboard and confirms with a toast showing the same
                                        // text.
                                        String ivString = pattern.getAttack() + "/"
                                                + pattern.getDefense() + "/" + pattern.getStamina();
                                        ClipboardHelper
                                                .copy(context, ivString);
                                        AnalyticsLogger.logEvent(
                                                context,
                                                "copy_iv_pattern",
                                                null
                                        );
                                        String toastMessage = context.getString(
                                                R.string.toast_message_iv_copied,
                                                ivString
                                        );
                                        Toast.makeText(context, toastMessage,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }.withPattern(pattern)
                        );
                        patternLayout.addView(patternView);
                    }
                } else {
                    // 計算結果の正当性がなければIV表示を消す
                    resultLayout.setVisibility(View.INVISIBLE);
                    Toast.makeText(context, R.string.toast_message_iv_pattern_empty,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        adLayout = (FrameLayout) panelView.findViewById(R.id.amazon_ad_layout);

        resultLayout = (LinearLayout) panelView.findViewById(R.id.iv_result_layout);
        scoreValue = (AppCompatTextView) panelView.findViewById(R.id.iv_score_value);
        scoreValue.setOnTouchListener(new TouchFeedbackListener());
        // Copies the score text exactly as shown, range included; the isEmpty check skips the copy
        // when no result has been written yet.
        scoreValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String scoreString = scoreValue.getText().toString();
                if (!TextUtils.isEmpty(scoreString)) {
                    ClipboardHelper
                            .copy(context, scoreString);
                    AnalyticsLogger.logEvent(context, "copy_iv_score", null);
                    String toastMessage = context.getString(
                            R.string.toast_message_iv_copied, scoreString);
                    Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });
        scorePercentValue = (AppCompatTextView) panelView.findViewById(R.id.iv_score_percent_value);
        scorePercentValue.setOnTouchListener(new TouchFeedbackListener());
        // Same copy behavior for the percentage text.
        scorePercentValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String percentString = scorePercentValue.getText().toString();
                if (!TextUtils.isEmpty(percentString)) {
                    ClipboardHelper
                            .copy(context, percentString);
                    AnalyticsLogger.logEvent(context, "copy_iv_score_percent", null);
                    String toastMessage = context.getString(
                            R.string.toast_message_iv_copied, percentString);
                    Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });

        patternLayout = (LinearLayout) panelView.findViewById(R.id.iv_pattern_layout);

        nameSelectLayout = (LinearLayout) panelView.findViewById(R.id.pokemon_name_select_layout);
        currentNameView = (AppCompatTextView) panelView.findViewById(R.id.current_pokemon_name_view);
        nameSelectCancelButton = (AppCompatImageView) panelView.findViewById(R.id.pokemon_name_select_cancel_button);
        nameSelectCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nameSelectLayout.setVisibility(View.GONE);
            }
        });
        nameGridView = (GridView) panelView.findViewById(R.id.pokemon_name_gridview);
        PokemonNameAdapter nameAdapter = new PokemonNameAdapter(context, PokemonRepository.getPokemonList(context));
        // Picking a species updates both name labels, closes the grid and forces the CP and HP
        // ranges to be rebuilt.
        nameAdapter.setOnPokemonSelectedListener(new PokemonNameAdapter.PokemonNameSelectListener() {
            @Override
            public void onPokemonSelected(int index, String name) {
                // ポケモン変更イベント
                selectedPokemonIndex = index;
                nameButton.setText(context.getString(R.string.bt_label_pokemon_name_button, name));
                currentNameView.setText(name);
                nameSelectLayout.setVisibility(View.GONE);
                // シークバーを動かしてCPとHPの範囲を再計算させる
                int progress = levelSeekBar.getProgress();
                levelSeekBar.incrementProgressBy(progress > 0 ? -1 : 1);
                levelSeekBar.setProgress(progress);
            }
        });
        nameGridView.setAdapter(nameAdapter);
    }

    /**
     * Must run after setupViews, because it writes to the name button and spinner that setupPanel
     * creates.
     */
    private void restoreSelection() {
        // Labels start with the first entry from PokemonRepository.
        String pokemonName = PokemonRepository.getPokemon(context, 0).getName();
        nameButton.setText(context.getString(R.string.bt_label_pokemon_name_button, pokemonName));
        currentNameView.setText(pokemonName);
        // Saved trainer level N maps to spinner position N - 1; the spinner's selection listener
        // then sets the level slider's range.
        trainerLevelSpinner.setSelection(SettingsStore.loadTrainerLevel(context) - 1);
        setLevelLabel(pokemonLevel);
    }

    /**
     * The panel is added before the button, so the button window sits above the full-screen panel
     * and stays reachable.
     */
    private void addViewsToWindow() {
        windowManager.addView(panelView, createPanelParams());
        windowManager.addView(floatingButton, createFloatingParams());
    }

    private WindowManager.LayoutParams createPanelParams() {
        // FLAG_NOT_FOCUSABLE keeps key input with the app underneath, and FLAG_NOT_TOUCH_MODAL
        // passes touches outside this window to the windows behind it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR,
                PixelFormat.TRANSLUCENT
        );

        params.gravity = Gravity.LEFT | Gravity.TOP;
        // The panel fills the whole screen; its visibility, not its size, decides whether it is
        // shown.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        return params;
    }

    private WindowManager.LayoutParams createFloatingParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR,
                PixelFormat.TRANSLUCENT
        );

        // With CENTER_VERTICAL gravity, params.y is an offset from the vertical center, so y=0
        // places the button mid-height at the left edge.
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        Point defaultPoint = SettingsStore.loadOverlayPosition(context);
        // A saved position with -1 in either coordinate counts as nothing saved, and the default
        // left, vertically centered place is kept.
        if (defaultPoint.x != -1 && defaultPoint.y != -1) {
            params.x = defaultPoint.x;
            params.y = defaultPoint.y;
        }
        return params;
    }

    /**
     * ウィンドウに追加されていなければオーバーレイを表示する。
     */
    public void show() {
        // Repeat calls do nothing until remove() clears the flag. The steps run in order: build
        // the views, fill them from saved settings, then add them to the window.
        if (!initialized) {
            AdRegistration.setAppKey("YOUR_AMAZON_APP_KEY");
            setupViews();
            // 設定情報を復元する
            restoreSelection();
            addViewsToWindow();
            initialized = true;
        }
    }

    /**
     * フローティングボタンを表示する。
     */
    public void showFloatingButton() {
        // Null checks let this run before show() has built the views; it also hides the panel so
        // only the button is on screen.
        if (floatingButton != null) {
            floatingButton.setVisibility(View.VISIBLE);
        }
        if (panelView != null) {
            panelView.setVisibility(View.GONE);
        }
    }

    /**
     * フローティングボタンやパネルを非表示にする。
     */
    public void hide() {
        // Hides both windows but leaves them attached, so showFloatingButton can bring the button
        // back without calling show() again.
        if (floatingButton != null) {
            floatingButton.setVisibility(View.GONE);
        }
        if (panelView != null) {
            panelView.setVisibility(View.GONE);
        }
    }

    /**
     * フローティングボタンやパネルをウィンドウから削除する。
     */
    public void remove() {
        // Ads are released first, as in togglePanel, before the views leave the window.
        if (adManager != null) {
            adManager.destroy();
        }
        destroyAdView();
        if (windowManager != null) {
            if (floatingButton != null) {
                windowManager.removeView(floatingButton);
            }
            if (panelView != null) {
                windowManager.removeView(panelView);
            }
            // Cleared only inside this branch, so the next show() rebuilds the views and adds them
            // to the window again.
            initialized = false;
        }
    }
}
