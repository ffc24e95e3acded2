/*
 * Shows one product category in a list: onCreate reads a type code from the launching intent, sets
 * the matching title and fires one product request, and onJsonResponse hands the returned products
 * to the adapter. Types "1", "2" and "4" use QueryProductService with the code repeated as a
 * second argument, while any other value uses ProductListService with 3. Tapping a row opens
 * CommodityDetailActivity with that product's id.
 */
package com.weltemex.health.uil.health;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;
import com.weltemex.health.adapter.RecommendGoodAdapter;
import com.weltemex.health.bean.RecommendProduct;
import com.weltemex.health.ctl.net.service.ProductListService;
import com.weltemex.health.ctl.net.service.QueryProductService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 商品类
 *
 */
public class AllGoodsActivity extends BaseActivity{
	private List<RecommendProduct> recommendProducts;
	private ListView productListView;
	private RecommendGoodAdapter adapter;
	private String type = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_good_layout);

		// initView runs first so that adapter and recommendProducts exist before any request is
		// sent and a response can reach onJsonResponse.
		initView();
		// With no extras or no type, type keeps its default "0" and falls through to the last branch.
		initIntent();

		if(type.equals("1")){				//推荐设置
			initSecTitlebar(R.string.product_title1);
			sendRequest(new QueryProductService(), 1, 1);
		}else if(type.equals("2")){			//按摩理疗
			initSecTitlebar(R.string.product_title2);
			sendRequest(new QueryProductService(),2,2);
		}
		else if(type.equals("4")){
			initSecTitlebar(R.string.product_title4); 
			sendRequest(new QueryProductService(),4,4);
		}else{
			initSecTitlebar(R.string.sloar_product);
			sendRequest(new ProductListService(),3);
		}
	}

	private void initIntent(){
		Bundle bundle = getIntent().getExtras();

		if(bundle != null){
			if(getIntent() != null && bundle.getString("type") != null){
				type = bundle.getString("type");
			}
		}
	}

	private void initView() {

		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		// Rows are sized to a 16:9 box across the screen width, since 0.5625 is 9/16; a screen
		// 1080 pixels wide gives a height of 607 after the int cast truncates 607.5.
		int height=(int) (dm.widthPixels*0.5625);


		recommendProducts = new ArrayList<RecommendProduct>();
		productListView = (ListView)findViewById(R.id.all_good);
		adapter = new RecommendGoodAdapter(this,recommendProducts,height);
		productListView.setAdapter(adapter);
		productListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Reads from recommendProducts, which onJsonResponse replaces with each response's
				// list, so the position lines up with what the adapter is showing.
				String productId = recommendProducts.get(position).getId();

				Intent intent = new Intent(AllGoodsActivity.this , CommodityDetailActivity.class);
				intent.putExtra("id", productId);
				startActivity(intent);
			}
		});
	}

	protected void onJsonResponse(Map<String, Object> response) {
		super.onJsonResponse(response);

		if(null != response){
			// reqFlag picks the case; 1, 2, 3 and 4 are the same numbers onCreate passes to
			// sendRequest, and every case does the same thing.
			int flag = (Integer)response.get("reqFlag");

			switch(flag){
			case 1:			
				// The field is reassigned, not only the adapter's list, so item clicks index the
				// list now on screen rather than the empty one from initView.
				recommendProducts = (List<RecommendProduct>) response.get("productsList");
				adapter.setProductList(recommendProducts);
				break;

			case 2:

				recommendProducts = (List<RecommendProduct>) response.get("productsList");
				adapter.setProductList(recommendProducts);

				break;
			case 3:	
				recommendProducts = (List<RecommendProduct>) response.get("productsList");
				adapter.setProductList(recommendProducts);
				break;
			case 4:	
				recommendProducts = (List<RecommendProduct>) response.get("productsList");
				adapter.setProductList(recommendProducts);
				break;

			default:
				break;
			}
		}
	}
}
