package com.garvaza.yihao.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.garvaza.yihao.R;
import com.garvaza.yihao.activity.person.RanderList;
import com.garvaza.yihao.base.MainActivity;
import com.garvaza.yihao.model.UserModel;
import com.garvaza.yihao.tool.HostService;

import org.junit.Test;

import java.util.Arrays;

/** P7 my vouchers. */
public class RanderListTest extends CentreSteps {

	@Test
	public void vouchersAreListed() {
		UserModel user = customer("13900004001");
		Intent asTheTabSends = new Intent().putExtra("type", 0).putExtra("ident_store", 0).putExtra("ident_goods", "0");
		RanderList none = launch(RanderList.class, asTheTabSends);
		assertEquals("没有可用抵用券！", text(none, R.id.tvNoData));

		HostService.PushToRandomController(user.getID()); // the day's first draw wins a 10 yuan voucher
		MainActivity main = startApp();
		click(personalTab(main).findViewById(R.id.lvQuan));
		RanderList vouchers = follow(main, RanderList.class);
		assertEquals("抵用券", text(vouchers, R.id.tvTitle));
		assertEquals(View.GONE, vouchers.findViewById(R.id.tvNoData).getVisibility());
		ListView list = (ListView) vouchers.findViewById(R.id.ListView);
		assertEquals(Arrays.asList("¥10"), rows(list, R.id.tvRowAmount));
		assertEquals(Arrays.asList("全部店铺通用"), rows(list, R.id.tvRowMerchant));
		assertEquals(Arrays.asList("摇一摇抵用券，下单时抵扣现金"), rows(list, R.id.tvRowRemark));
		assertTrue(rows(list, R.id.tvRowCode).get(0).matches("券码：(\\d{4} )+\\d{1,4}"));
	}
}
