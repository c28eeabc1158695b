[[true, "تطبيق الأخبار", "news", "dormeren"], [false, "تطبيق متوقف", "old", "dormeren"], [true, "تطبيق الطبخ", "cooking", "dormeren"]]
