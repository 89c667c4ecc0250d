/*
 * Runs a shake-to-draw lottery screen. initView shows only a go button when the "doing_exchange"
 * extra is non-zero; otherwise it arms a ShakeListener. A shake while no result is showing and no
 * draw is running starts postAsyncTask, which asks HostService for a draw in the background. On
 * success the screen animates, vibrates and pauses shake detection, then after 1500 ms shows
 * either the no-prize panel with the remaining draw count or the go button. On failure it shows
 * the error and closes. The shaking flag blocks new draws until the delayed step finishes.
 */
package com.garvaza.yihao.activity.index;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garvaza.yihao.R;
import com.garvaza.yihao.activity.person.RanderList;
import com.garvaza.yihao.base.BaseActivity;
import com.garvaza.yihao.model.WinModel;
import com.garvaza.yihao.tool.HostService;

public class ShakeActivity extends BaseActivity {
    
    private RelativeLayout mImgUp;
    private RelativeLayout mImgDn;
    private LinearLayout lvStart;
    private LinearLayout lvShake;
    private LinearLayout lvResult;
    
    private ImageButton btnStart;
    private ImageButton btnAgain;
    private ImageButton btnBack;
    private Button btnGo;
    
    private WinModel model;
    private Bundle bundle;
    /**
     * Posts the delayed result step; onDestroy clears anything still pending on it.
     */
    private final Handler handler = new Handler();
    
    private Vibrator mVibrator;
    /**
     * Stays null on the exchange path, where no shake detection is set up.
     */
    private ShakeListener mShakeListener = null;
    
    /**
     * Duration in milliseconds of each half of the split animation, also used as the start offset
     * of the return half.
     */
    private int Shake_Time = 500 ;
    
    /**
     * Set in postAsyncTask's constructor and cleared when a draw's delayed result step or its
     * failure path finishes.
     */
    private boolean shaking = false ;
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shake_activity);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        mImgUp      = (RelativeLayout)findViewById(R.id.shakeImgUp);
        mImgDn      = (RelativeLayout)findViewById(R.id.shakeImgDown);
        lvStart     = (LinearLayout)findViewById(R.id.lvStart);
        lvShake     = (LinearLayout)findViewById(R.id.lvShake);
        lvResult    = (LinearLayout)findViewById(R.id.lvResult);
        btnStart    = (ImageButton)findViewById(R.id.btnStart);
        btnAgain    = (ImageButton)findViewById(R.id.btnAgain);
        btnBack     = (ImageButton)findViewById(R.id.btnBack);
        btnGo       = (Button)findViewById(R.id.btnGo);
    }

    @Override
    protected void initView() {
        bundle = getIntent().getExtras();
        // On the exchange path neither the vibrator nor the shake listener is created, and the
        // back, start and again buttons get no click listener.
        if(bundle.getInt("doing_exchange")!=0)
        {
            lvStart.setVisibility(View.GONE);
            btnGo.setVisibility(View.VISIBLE);
            btnGo.setOnClickListener(listener);
        }else{
            mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
            
            btnStart.setOnClickListener(listener);
            btnAgain.setOnClickListener(listener);
            btnBack.setOnClickListener(listener);
            
            mShakeListener = new ShakeListener(this);
            mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
                public void onShake() {
                    // Both checks stop a second shake from starting another request while a result
                    // is on screen or a draw is still in flight.
                    if ((lvResult.getVisibility() == View.GONE)&&!shaking ) {
                        new postAsyncTask().execute();                  
                   }     
                }
            });
        }
    }
    private View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            // Start only swaps panels; a draw still needs an actual shake.
            case R.id.btnStart:
                lvStart.setVisibility(View.GONE);
                lvShake.setVisibility(View.VISIBLE);
                break;
            case R.id.btnAgain:
                lvShake.setVisibility(View.VISIBLE);
                lvResult.setVisibility(View.GONE);
                break;
            // Finishing after openActivity removes the shake screen from the back stack, so
            // returning from RanderList skips it.
            case R.id.btnGo:
                Bundle bundle = new Bundle();
                bundle.putInt("type",0);
                bundle.putInt("ident_store",0);
                bundle.putString("ident_goods","0");
                openActivity(RanderList.class, bundle);
                finish();
                break;
            default:
                break;
            }
        }
    };
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Copies the launch extras into the saved state so onRestoreInstanceState can reuse them
        // as bundle.
        outState.putAll(bundle);
        super.onSaveInstanceState(outState);
    }



    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        this.bundle = savedInstanceState;
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    /**
     * The bottom half moves down by half its height over 0-500 ms and back over 500-1000 ms, and
     * the top half moves up and back in the same steps. No fill-after is set, so both halves end
     * where they started.
     */
    public void startAnim(){
        AnimationSet animup = new AnimationSet(true);
        TranslateAnimation upOut = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.5f);
        upOut.setDuration(Shake_Time);
        TranslateAnimation upBack = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.5f);
        upBack.setDuration(Shake_Time);
        upBack.setStartOffset(Shake_Time);
        animup.addAnimation(upOut);
        animup.addAnimation(upBack);
        mImgUp.startAnimation(animup);
        
        AnimationSet animdn = new AnimationSet(true);
        TranslateAnimation downOut = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.5f);
        downOut.setDuration(Shake_Time);
        TranslateAnimation downBack = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.5f);
        downBack.setDuration(Shake_Time);
        downBack.setStartOffset(Shake_Time);
        animdn.addAnimation(downOut);
        animdn.addAnimation(downBack);
        mImgDn.startAnimation(animdn);
    }
    
    public void startVibrato(){
        mVibrator.vibrate( new long[]{500,200,500,200}, -1);     //第一个参数是节奏数组，第二个参数是开始重复的下标，-1为不重复
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 抽奖结果还没显示就离开时，不再重新开始监听
        handler.removeCallbacksAndMessages(null);
        // The null check covers the exchange path, where no listener was created.
        if (mShakeListener != null) {
            mShakeListener.stop();
        }
    }

    public class postAsyncTask extends AsyncTask<Void, Integer, Boolean> {
        public postAsyncTask()
        {
            shaking = true;
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        
        protected Boolean doInBackground(Void... params) { 
            // Runs off the UI thread and stores the response in model for onPostExecute. The task
            // always returns true, so result carries no outcome.
            model = HostService.PushToRandomController(app.USER.getID());
            return true;
        }
        
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if(model.Success())
            {
                lvShake.setVisibility(View.VISIBLE);
                lvStart.setVisibility(View.GONE);
                startAnim();                
                
                // Shake detection is paused while the result plays out and is restarted in the
                // delayed step.
                mShakeListener.stop();
                startVibrato();
                
                // The vibration pattern waits 500 ms, vibrates 200, pauses 500 and vibrates 200,
                // 1400 ms in all. By this 1500 ms step both the pattern and the 1000 ms split
                // animation have finished.
                handler.postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        mVibrator.cancel();
                        mShakeListener.start();
                        // Level 0 is treated as no prize: the remaining count is shown, and the
                        // result panel blocks further shakes until Again hides it. Any other level
                        // reveals the go button instead.
                        if(model.getLevel()==0)
                        {
                            Toast.makeText(getApplication(), "今日剩余抽奖次数："+model.getLeft(),Toast.LENGTH_SHORT).show();
                            lvResult.setVisibility(View.VISIBLE);
                        }else{
                            btnGo.setVisibility(View.VISIBLE);
                            btnGo.setOnClickListener(listener);
                        }
                        lvShake.setVisibility(View.GONE);
                        shaking = false;
                    }
                }, 1500);
            }else{
                // On failure the vibrator is cancelled and detection stopped before the error
                // toast, which shows an empty message when Error() is null, and then the screen
                // closes.
                mVibrator.cancel();
                mShakeListener.stop();
                Toast.makeText(getApplication(), model.Error() == null ? "" : model.Error(),Toast.LENGTH_SHORT).show();
                shaking = false;
                finish();
            }
        }
    }
   

}
