/*
 * Shows one travel article together with the tour linked to it. initVar takes the article id from
 * the "id" extra and creates the presenter, and initView finds the views and sends the request.
 * The presenter answers through getDetails, fail or reLogin. getDetails fills the page and only
 * then wires the tour card and the button, and both of these open TravelDetailsActivity for the
 * article's t_id.
 */
package com.velleno.bodhi.community.cn.travel;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.base.ToolsActivity;
import com.velleno.bodhi.community.cn.entity.ArticleDetailsResult;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.presenter.ArticleDetailsView;
import com.velleno.bodhi.community.cn.presenter.impl.ArticleDetailsPresenter;
import com.velleno.bodhi.community.cn.utils.ToastUtil;

public class TravelArticleActivity extends ToolsActivity implements ArticleDetailsView {


    ArticleDetailsPresenter articleDetailsPresenter;
    WebView webView;
    TextView title;
    TextView name;
    ImageView icon;
    RelativeLayout tour;
    ImageView img;
    TextView title_tv;
    TextView marker;
    TextView price;
    TextView button;
    String id;

    @Override
    public void initVar() {
        articleDetailsPresenter = new ArticleDetailsPresenter(TravelArticleActivity.this);
        id = getIntent().getStringExtra("id");
    }

    @Override
    public void initView() {
        webView = findViewById(R.id.webView);
        title = findViewById(R.id.title);
        name = findViewById(R.id.name);
        icon = findViewById(R.id.icon);
        img = findViewById(R.id.img);
        tour = findViewById(R.id.tour);
        title_tv = findViewById(R.id.title_tv);
        marker = findViewById(R.id.marker);
        price = findViewById(R.id.price);
        button = findViewById(R.id.button);
        // The request starts here because it needs articleDetailsPresenter and id from initVar and
        // the views found above to fill in the reply.
        articleDetailsPresenter.getDetails(id);
    }

    @Override
    public void initAttr() {

    }

    @Override
    public void initAction() {

    }

    @Override
    public int setLayout() {
        return R.layout.activity_travel_article;
    }

    @Override
    public void fail(String msg) {
        // Shows the presenter's failure message as a toast and leaves the page unchanged.
        ToastUtil.showMessage(msg);
    }

    @Override
    public void reLogin() {
        // Opens login without finishing this screen, so it stays on the back stack behind the
        // login page.
        startActivity(new Intent(this, LoginActivity.class));
    }

    @Override
    public void getDetails(ArticleDetailsResult result) {
        // With a null base URL the WebView loads the HTML as about:blank, so relative links inside
        // the article content have nothing to resolve against.
        webView.loadDataWithBaseURL(null, result.data.article.content,"text/html", "UTF-8",null);
        title.setText(result.data.article.title);
        name.setText(result.data.article.nickname);
        // The avatar field is appended to the fixed upload prefix to make a full image URL; the
        // tour picture below is built the same way.
        setImage(icon,"https://media.example/uploads/"+result.data.article.avatar,1000);
        title_tv.setText(result.data.tour.title);
        marker.setText(result.data.tour.sub_title);
        // The price text is the yen sign followed by whatever getPrice returns for the tour price.
        price.setText("￥"+getPrice(result.data.tour.price));
        setImage(img,"https://media.example/uploads/"+result.data.tour.pic,0);

        // The listeners are attached only once details arrive, so taps before that do nothing.
        // They capture result in order to read t_id when clicked.
        tour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TravelArticleActivity.this, TravelDetailsActivity.class);
                intent.putExtra("id",result.data.article.t_id);
                startActivity(intent);
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TravelArticleActivity.this, TravelDetailsActivity.class);
                intent.putExtra("id",result.data.article.t_id);
                startActivity(intent);
            }
        });
    }


}
