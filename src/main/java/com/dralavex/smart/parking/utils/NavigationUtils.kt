/*
 * Starts navigation to a point. If either supported map app is installed, a chooser dialog lets
 * the user pick one; otherwise a short toast reports that no map app is installed.
 */
package com.dralavex.smart.parking.utils

import android.content.Context
import android.widget.Toast
import com.dralavex.smart.parking.dialog.MapChanceDialog

object NavigationUtils {
    //地图导航
    fun navigate(context:Context,longitude:Double,latitude:Double,name:String){
        if(ProUtils.isBaiduMapInstalled() || ProUtils.isGdMapInstalled()){
            val dialog = MapChanceDialog(context,object : MapChanceDialog.OnDialogClickListener{
                override fun onChooce(i: Int) {
                    // The incoming coordinates use the second app's system. Choice 0 converts them
                    // with gaoDeToBaidu before opening the first app, choice 1 passes them
                    // unchanged, and any other value does nothing.
                    val location = doubleArrayOf(longitude, latitude);//高德地图的经纬度（高德地图中一个点的经纬度和百度地图中对同一点的经纬度不一样）
                    if (i == 0) {
                        val locationBaiDu = ProUtils.gaoDeToBaidu(location[0], location[1]);
                        ProUtils.openBaiduMap(context,name, locationBaiDu);//百度地图
                    } else if (i == 1) {
                        ProUtils.openAmap(context,name,location);//高德地图
                    }
                }
            })
            dialog.show()
            dialog.setCanceledOnTouchOutside(true)
        }else{
            val toast = Toast.makeText(context, "未安装地图软件", Toast.LENGTH_SHORT)
            toast.show()
        }
    }
}
