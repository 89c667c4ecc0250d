/*
 * Reuses Agreement's layout and task but fetches a help entry by its integer ident (0 when
 * absent). It shows the first returned field as the header and the second as an HTML body.
 */
package com.garvaza.yihao.activity.person;

import android.text.Html;

import com.garvaza.yihao.model.CommonModel;
import com.garvaza.yihao.tool.HostService;

import java.util.Map;

/**
 * 帮助中心的一条：按 CenterList 传来的 "ident" 读取标题和内容
 */
public class CenterDetail extends Agreement {

	@Override
	protected CommonModel load(Map<String, Object> map) {
		map.put("ident", getIntent().getIntExtra("ident", 0));
		return HostService.CommonMethod2(map, "appCenter_GetAppCenterDetail", "title", "content");
	}

	@Override
	protected void show(CommonModel common) {
		tvTitle.setText(common.getRet());
		tvContent.setText(Html.fromHtml(common.getRet2()));
	}
}
