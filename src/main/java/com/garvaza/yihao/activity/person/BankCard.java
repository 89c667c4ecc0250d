/*
 * Collects a withdrawal request: account holder name, account number, payout type and amount,
 * checked against the balance passed in the launching intent's "amount" extra. The saved account
 * for the current user is loaded from UserDao to prefill the form. The type button opens BankChose
 * for a result, and onActivityResult feeds the chosen type to init, which updates the logo, fee
 * note and hint. On confirm the fields are validated and, for type 0, a bank-card fee is shown in
 * a dialog; go() then adds the form values to the intent's bundle, and postAsyncTask saves or
 * updates the account record and opens BankConfirm with that bundle.
 */
package com.garvaza.yihao.activity.person;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvaza.yihao.R;
import com.garvaza.yihao.base.BaseActivity;
import com.garvaza.yihao.dao.UserDao;
import com.garvaza.yihao.model.SampleModel;
import com.garvaza.yihao.widget.CustomDialog;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class BankCard extends BaseActivity {

    private ImageButton btnBack;
    private Button btnOk;
    private Button btnCardType;
    private EditText txName, txMoney, txCard;
    private ImageView logo;
    /**
     * Stays 1 until a saved record or a BankChose result supplies another value; init knows only
     * 0, 1 and 2.
     */
    private int cardtype = 1;// 0银行卡、1支付宝、2微信

    /**
     * Saved account from UserDao, or null when this user has none yet; null makes postAsyncTask
     * add a record instead of updating one.
     */
    private SampleModel bankcard;
    private TextView tvFee, tvMoney;
    private UserDao dao;
    /**
     * The launching intent's extras, read without a null check, so the activity must be started
     * with an "amount" string; go() later adds the form values to this same bundle for
     * BankConfirm.
     */
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bankcard);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnOk = (Button) findViewById(R.id.btnOk);
        btnCardType = (Button) findViewById(R.id.btnCardType);
        txName = (EditText) findViewById(R.id.txName);
        txMoney = (EditText) findViewById(R.id.txMoney);
        txCard = (EditText) findViewById(R.id.txCard);
        tvFee = (TextView) findViewById(R.id.tvFee);
        tvMoney = (TextView) findViewById(R.id.tvMoney);
        logo = (ImageView) findViewById(R.id.logo);
    }

    @Override
    protected void initView() {
        dao = new UserDao(mContext);
        bundle = this.getIntent().getExtras();
        btnBack.setOnClickListener(listener);
        btnOk.setOnClickListener(listener);
        btnCardType.setOnClickListener(listener);
        bankcard = dao.BankCardFind(app.USER.getID());
        if (bankcard != null) {
            txName.setText(bankcard.getParm1());
            txCard.setText(bankcard.getParm2());
            // The saved type is restored and shown only when a record exists.
            cardtype = bankcard.getParmInt1();
            init(cardtype);
        }
        tvMoney.setText("可提现余额" + bundle.getString("amount") + "元");
        // The amount field starts out at the full balance.
        txMoney.setText(bundle.getString("amount"));
    }

    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnBack:
                    finish();
                    break;
                case R.id.btnOk:
                    // Checks run in order: account, name, amount, then balance, and only the first
                    // failing one shows a message.
                    if (txCard.length() == 0) {
                        Toast.makeText(BankCard.this.getApplication(), "请输入您的账号或卡号", Toast.LENGTH_SHORT).show();

                    } else if (txName.length() == 0) {
                        Toast.makeText(BankCard.this.getApplication(), "请输入您的姓名", Toast.LENGTH_SHORT).show();

                    } else if (txMoney.length() == 0) {
                        Toast.makeText(BankCard.this.getApplication(), "请输入提现金额", Toast.LENGTH_SHORT).show();

                    } else if (Double.parseDouble(getIntent().getExtras().getString("amount")) == 0 ||
                            Double.parseDouble(txMoney.getText().toString()) > Double.parseDouble(getIntent().getExtras().getString("amount"))) {

                        // Reached when the balance parses to 0 or the request exceeds it, e.g. a
                        // balance of "50" with an amount of "60"; both strings go through
                        // Double.parseDouble, which throws on text that is not a number.
                        Toast.makeText(BankCard.this.getApplication(), "余额不足", Toast.LENGTH_SHORT).show();
                    } else {
                        Double totalMoney = Double.parseDouble(txMoney.getText().toString());

                        Double feeMoney = Double.valueOf(0);
                        BigDecimal amount = new BigDecimal(txMoney.getText().toString());
                        BigDecimal feeRate = new BigDecimal(0.001);
                        // The fee is 0.1% of the amount, rounded to cents with HALF_EVEN: an
                        // amount of 250 gives 0.25.
                        BigDecimal fee = amount.multiply(feeRate).setScale(2, RoundingMode.HALF_EVEN);
                        // compareTo returns -1 only for a smaller value, so a bank-card fee under
                        // 0.1 is raised to 0.1: an amount of 50 gives 0.05, which is charged as
                        // 0.1.
                        if (cardtype == 0 && fee.compareTo(new BigDecimal(0.1)) == -1) {
                            feeMoney = 0.1;
                        } else {
                            feeMoney = Double.parseDouble("" + fee);
                        }
                        // The double difference goes through a string before rounding to two
                        // places: 50 - 0.1 = 49.9 becomes 49.90 in the dialog.
                        BigDecimal net = new BigDecimal(totalMoney - feeMoney + "").setScale(2, RoundingMode.HALF_EVEN);
                        // Only the bank-card path shows the fee dialog; types 1 and 2 go straight
                        // to go(), and the computed fee is not used for them.
                        if (cardtype == 0) {
                            CustomDialog.Builder customBuilder = new CustomDialog.Builder(BankCard.this);
                            customBuilder.setTitle("提示").setMessage("本次提现手续费为" + (feeMoney) + "元，实际到账金额为" + net + "元").setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {
                                            // go() runs before the dialog is dismissed; Cancel
                                            // only closes it and leaves the form as it is.
                                            go();
                                            dialog.dismiss();
                                        }
                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            customBuilder.create().show();
                        } else {
                            go();
                        }
                    }
                    break;
                case R.id.btnCardType:
                    Intent it = new Intent(getBaseContext(), BankChose.class);
                    // The current type goes along so the chooser's adapter receives it.
                    it.putExtra("pos", cardtype);
                    startActivityForResult(it, 0);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * money is parsed from the same text the click handler already checked against the balance.
     */
    private void go() {
        bundle.putInt("cardtype", cardtype);
        bundle.putString("card", txCard.getText().toString());
        bundle.putString("username", txName.getText().toString());
        bundle.putDouble("money", Double.parseDouble(txMoney.getText().toString()));
        new postAsyncTask().execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request and result codes are not checked. BankChose's back button finishes without
        // setting a result, so data is null then and the type stays.
        if (data != null) {
            cardtype = data.getExtras().getInt("pos");
            init(cardtype);
        }
    }

    /**
     * The parameter hides the field of the same name. A value outside 0 to 2 leaves type empty,
     * giving a blank button and a hint with no type name.
     */
    private void init(int cardtype) {
        String type = "";
        switch (cardtype) {
            case 0:
                type = "银行卡";
                logo.setImageResource(R.drawable.ic_tx_bank);
                tvFee.setVisibility(View.VISIBLE);
                tvFee.setText("额外扣除0.1%手续费（至少扣除0.1元）");
                break;
            case 1:
                type = "支付宝";
                logo.setImageResource(R.drawable.ic_tx_zhifubao);
                tvFee.setVisibility(View.GONE);
                break;
            case 2:
                type = "微信";
                logo.setImageResource(R.drawable.ic_tx_weixin);
                tvFee.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        btnCardType.setText(type);
        txCard.setHint("请输入您的" + type + "账号");
    }

    class postAsyncTask extends AsyncTask<Void, Integer, Boolean> {

        public postAsyncTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // Nothing runs off the UI thread; the database writes below happen in onPostExecute on
            // the main thread.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The first save creates the record with the user's ID, the same value initView looks
            // it up by; later saves update the loaded object in place.
            if (bankcard == null) {
                bankcard = new SampleModel();
                bankcard.setID(app.USER.getID());
                bankcard.setParm1(txName.getText().toString());// 姓名
                bankcard.setParm2(txCard.getText().toString());// 账户
                bankcard.setParmInt1(cardtype);// 卡类型

                dao.BankCardAdd(bankcard);
            } else {
                bankcard.setParm1(txName.getText().toString());// 姓名
                bankcard.setParm2(txCard.getText().toString());// 账户
                bankcard.setParmInt1(cardtype);// 卡类型
                dao.BankCardUpdate(bankcard);
            }
            // The bundle now holds the original amount plus cardtype, card, username and money;
            // this screen then closes, so Back from BankConfirm skips it.
            openActivity(BankConfirm.class, bundle);
            finish();
        }
    }
}
