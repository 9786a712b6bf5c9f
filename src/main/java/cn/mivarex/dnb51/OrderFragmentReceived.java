/*
 * Requests the orders sent with state "1" for the phone number that GetData returns, and fills a
 * RecyclerView with them or shows an empty view. onCreateView inflates the layout, initView binds
 * the widgets, and initData posts the form through OkHttp. The callback runs on a worker thread:
 * it checks the status and the fragment's activity, parses the JSON into OrderBean with Gson, and
 * copies each entry into an Order. Every view change is posted through runOnUiThread. Once the
 * adapter is set, initListener makes a tap on an order open SeeReceivedActivity with that order's
 * id.
 */
package cn.mivarex.dnb51;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.mivarex.dnb51.adapter.OrderAdapter;
import cn.mivarex.dnb51.model.Order;
import cn.mivarex.dnb51.model.OrderBean;
import cn.mivarex.dnb51.utils.GetData;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OrderFragmentReceived extends Fragment {
    private View view;
    private RecyclerView recyclerView;
    /**
     * Built only in the success path on the UI thread; initListener reads it and must not run
     * before that.
     */
    private OrderAdapter orderAdapter;
    /**
     * Empty view, turned visible only for a parsed code of zero or less; it is not hidden again
     * anywhere in this class.
     */
    private TextView kong;

    /**
     * initView precedes initData because the asynchronous callbacks write to the bound widgets. A
     * new request goes out on every view creation.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        view = layoutInflater.inflate(R.layout.order_fragment_received,viewGroup,false);
        initView();
        initData();
        return view;
    }

    private void initData() {
        GetData getData = new GetData();
        OkHttpClient client = new OkHttpClient();
        // post方式提交的数据
        FormBody formBody = new FormBody.Builder()
                .add("phone", getData.phone(getContext()))
                .add("state", "1")
                .build();
        // 发送请求获取响应
        Request request = new Request.Builder()
                .url("https://www.service-host.example/app/Order/show")
                .post(formBody)
                .build();
        // enqueue does not block; OkHttp delivers the callbacks on a background thread, hence the
        // runOnUiThread wrappers for all widget work.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Taken when the error arrives; if the fragment is no longer attached, no toast is
                // shown.
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "网络错误，订单加载失败", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

            // 获得从服务器返回来的数据
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // getActivity() is null once the user has left and the fragment is detached; then
                // nothing is shown.
                FragmentActivity activity = getActivity();
                // Non-200 answers, for example 403, reach only close(): neither the list nor the
                // empty view changes.
                if (response.code() == 200 && activity != null){
                    ResponseBody response_data = response.body();
                    if (response_data != null) {
                        // 创建Gson对象
                        Gson gson = new Gson();
                        // 将服务器返回的json转换成实体类
                        OrderBean orderBean = gson.fromJson(response_data.string(), OrderBean.class);
                        // A positive code goes to the list branch even with an empty data list; a
                        // code of zero or below goes to the empty view.
                        if (orderBean.code > 0) {
                            List<OrderBean.OrderData> data = orderBean.data;
                            List<Order> orderList = new ArrayList<>();
                            for (int i = 0;i<data.size();i++) {
                                // Each order queues its own visibility post; four orders mean four
                                // identical posts. With no orders the loop body never runs and the
                                // list keeps its inflated visibility.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        recyclerView.setVisibility(View.VISIBLE);
                                    }
                                });
                                Order order = new Order();
                                order.orderId = data.get(i).orderId;
                                order.device = data.get(i).device;
                                order.fault = data.get(i).fault;
                                // The server names the address field map; it is stored as address,
                                // while the other fields keep their names.
                                order.address = data.get(i).map;
                                order.appointment = data.get(i).appointment;
                                orderList.add(order);
                            }
                            // Posted once after the loop ends, so the adapter gets every converted
                            // order and the worker thread no longer touches the list.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 创建布局管理器
                                    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                                    // 设置布局管理器
                                    recyclerView.setLayoutManager(layoutManager);
                                    // 设置适配器
                                    orderAdapter = new OrderAdapter(orderList);
                                    // initListener is called next within this same task, so it
                                    // always sees this adapter rather than null.
                                    recyclerView.setAdapter(orderAdapter);
                                    // 设置点击事件
                                    initListener();
                                }
                            });
                        }else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    kong.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                }
                // Runs on every path that gets this far: non-200 codes, a null body and both code
                // branches. On the parsed path, string() has already read the body.
                response.close();
            }
        });
    }

    /**
     * Requires view to be inflated; the lookups search this fragment's layout only.
     */
    private void initView() {
        recyclerView = view.findViewById(R.id.RecyclerView);
        kong = view.findViewById(R.id.kong);
    }

    /**
     * Depends on orderAdapter being set. A tap starts SeeReceivedActivity with the order id under
     * the extra key "orderId".
     */
    private void initListener() {
        orderAdapter.setOnItemClickListener(new OrderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String orderId) {
                Intent intent = new Intent(getContext(), SeeReceivedActivity.class);
                intent.putExtra("orderId", orderId);
                startActivity(intent);
            }
        });
    }
}
