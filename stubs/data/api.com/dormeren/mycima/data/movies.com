[["1", "الرحلة الطويلة", "https://127.0.0.1:8443/api.com/dormeren/mycima/images/p1.png"], ["2", "ليلة في القاهرة", "https://127.0.0.1:8443/api.com/dormeren/mycima/images/p2.png"]]
